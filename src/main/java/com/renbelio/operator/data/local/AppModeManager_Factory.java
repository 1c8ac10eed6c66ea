/*
 * Builds AppModeManager objects from a preferences DataStore for the injection graph.
 */
package com.renbelio.operator.data.local;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppModeManager_Factory implements Factory<AppModeManager> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private AppModeManager_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public AppModeManager get() {
    // Fetches the DataStore from the provider on every call and makes a new AppModeManager each
    // time, because this class caches no instance.
    return newInstance(dataStoreProvider.get());
  }

  public static AppModeManager_Factory create(Provider<DataStore<Preferences>> dataStoreProvider) {
    return new AppModeManager_Factory(dataStoreProvider);
  }

  public static AppModeManager newInstance(DataStore<Preferences> dataStore) {
    return new AppModeManager(dataStore);
  }
}
