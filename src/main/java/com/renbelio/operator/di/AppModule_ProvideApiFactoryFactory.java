/*
 * Builds the ApiFactory for the dependency graph. It takes a ServerUrlProvider from the injected
 * provider and passes it to AppModule.INSTANCE.provideApiFactory. The constructor is private, so
 * instances come only from create(); the static provideApiFactory accepts a ServerUrlProvider the
 * caller already has.
 */
package com.renbelio.operator.di;

import com.renbelio.operator.util.ApiFactory;
import com.renbelio.operator.util.ServerUrlProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideApiFactoryFactory implements Factory<ApiFactory> {
  private final Provider<ServerUrlProvider> serverUrlProvider;

  private AppModule_ProvideApiFactoryFactory(Provider<ServerUrlProvider> serverUrlProvider) {
    this.serverUrlProvider = serverUrlProvider;
  }

  @Override
  public ApiFactory get() {
    // This factory caches nothing, so each call fetches the ServerUrlProvider again and builds a
    // new result through the module.
    return provideApiFactory(serverUrlProvider.get());
  }

  public static AppModule_ProvideApiFactoryFactory create(
      Provider<ServerUrlProvider> serverUrlProvider) {
    return new AppModule_ProvideApiFactoryFactory(serverUrlProvider);
  }

  public static ApiFactory provideApiFactory(ServerUrlProvider serverUrlProvider) {
    // A null returned by the module method throws a NullPointerException here instead of entering
    // the graph.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideApiFactory(serverUrlProvider));
  }
}
