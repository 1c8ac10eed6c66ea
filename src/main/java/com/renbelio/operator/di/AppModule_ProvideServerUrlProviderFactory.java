/*
 * Builds the ServerUrlProvider for the dependency graph from a preferences DataStore, through
 * AppModule.INSTANCE.provideServerUrlProvider. Its output is the input that
 * AppModule_ProvideApiFactoryFactory asks for.
 */
package com.renbelio.operator.di;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import com.renbelio.operator.util.ServerUrlProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideServerUrlProviderFactory implements Factory<ServerUrlProvider> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private AppModule_ProvideServerUrlProviderFactory(
      Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public ServerUrlProvider get() {
    // Each call takes the DataStore from its provider and calls the module again, with no caching
    // at this level.
    return provideServerUrlProvider(dataStoreProvider.get());
  }

  public static AppModule_ProvideServerUrlProviderFactory create(
      Provider<DataStore<Preferences>> dataStoreProvider) {
    return new AppModule_ProvideServerUrlProviderFactory(dataStoreProvider);
  }

  public static ServerUrlProvider provideServerUrlProvider(DataStore<Preferences> dataStore) {
    // Throws a NullPointerException if the module returns null, so the graph never holds a null
    // provider.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideServerUrlProvider(dataStore));
  }
}
