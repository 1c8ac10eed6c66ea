/*
 * Builds the AppModeManager for the dependency graph. It reads a preferences DataStore from the
 * injected provider and hands it to AppModule.INSTANCE.provideAppModeManager. Callers obtain the
 * factory through create(), because the constructor is private.
 */
package com.renbelio.operator.di;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import com.renbelio.operator.data.local.AppModeManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideAppModeManagerFactory implements Factory<AppModeManager> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private AppModule_ProvideAppModeManagerFactory(
      Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public AppModeManager get() {
    // Nothing is stored between calls, so each get() asks the DataStore provider again and runs
    // the module method again.
    return provideAppModeManager(dataStoreProvider.get());
  }

  public static AppModule_ProvideAppModeManagerFactory create(
      Provider<DataStore<Preferences>> dataStoreProvider) {
    return new AppModule_ProvideAppModeManagerFactory(dataStoreProvider);
  }

  public static AppModeManager provideAppModeManager(DataStore<Preferences> dataStore) {
    // Rejects a null manager from the module with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppModeManager(dataStore));
  }
}
