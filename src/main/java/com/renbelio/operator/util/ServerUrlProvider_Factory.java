/*
 * Creates ServerUrlProvider objects backed by a DataStore of Preferences. create stores a provider
 * for that store. Each get resolves the store and hands it to newInstance, which runs the
 * constructor. newInstance can also be called directly with a DataStore.
 */
package com.renbelio.operator.util;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ServerUrlProvider_Factory implements Factory<ServerUrlProvider> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private ServerUrlProvider_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public ServerUrlProvider get() {
    // The DataStore is requested anew on each call, and a new ServerUrlProvider wraps whatever
    // that provider returns.
    return newInstance(dataStoreProvider.get());
  }

  public static ServerUrlProvider_Factory create(
      Provider<DataStore<Preferences>> dataStoreProvider) {
    return new ServerUrlProvider_Factory(dataStoreProvider);
  }

  public static ServerUrlProvider newInstance(DataStore<Preferences> dataStore) {
    return new ServerUrlProvider(dataStore);
  }
}
