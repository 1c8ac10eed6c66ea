/*
 * Builds the LocalStoreDatabase for the dependency graph. It passes an Android Context from the
 * injected provider to AppModule.INSTANCE.provideLocalStoreDatabase. Instances of this factory
 * come from create().
 */
package com.renbelio.operator.di;

import android.content.Context;

import com.renbelio.operator.data.local.LocalStoreDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideLocalStoreDatabaseFactory implements Factory<LocalStoreDatabase> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideLocalStoreDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalStoreDatabase get() {
    // This factory keeps no instance, so whether callers share one database object depends on the
    // component that wraps it.
    return provideLocalStoreDatabase(contextProvider.get());
  }

  public static AppModule_ProvideLocalStoreDatabaseFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideLocalStoreDatabaseFactory(contextProvider);
  }

  public static LocalStoreDatabase provideLocalStoreDatabase(Context context) {
    // A null database from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLocalStoreDatabase(context));
  }
}
