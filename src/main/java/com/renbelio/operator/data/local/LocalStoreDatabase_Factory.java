/*
 * Supplies LocalStoreDatabase objects built from an Android Context.
 */
package com.renbelio.operator.data.local;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LocalStoreDatabase_Factory implements Factory<LocalStoreDatabase> {
  private final Provider<Context> contextProvider;

  private LocalStoreDatabase_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalStoreDatabase get() {
    // Asks the provider for the Context on every call and returns a new database object each time,
    // because this factory caches nothing.
    return newInstance(contextProvider.get());
  }

  public static LocalStoreDatabase_Factory create(Provider<Context> contextProvider) {
    return new LocalStoreDatabase_Factory(contextProvider);
  }

  public static LocalStoreDatabase newInstance(Context context) {
    return new LocalStoreDatabase(context);
  }
}
