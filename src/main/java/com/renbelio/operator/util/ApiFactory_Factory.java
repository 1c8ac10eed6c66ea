/*
 * Creates ApiFactory objects from a ServerUrlProvider provider. create stores the provider. get
 * resolves it and passes the result to newInstance, which calls the ApiFactory constructor.
 */
package com.renbelio.operator.util;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ApiFactory_Factory implements Factory<ApiFactory> {
  private final Provider<ServerUrlProvider> serverUrlProvider;

  private ApiFactory_Factory(Provider<ServerUrlProvider> serverUrlProvider) {
    this.serverUrlProvider = serverUrlProvider;
  }

  @Override
  public ApiFactory get() {
    // The ServerUrlProvider is resolved on every call, so each get constructs a new ApiFactory.
    return newInstance(serverUrlProvider.get());
  }

  public static ApiFactory_Factory create(Provider<ServerUrlProvider> serverUrlProvider) {
    return new ApiFactory_Factory(serverUrlProvider);
  }

  public static ApiFactory newInstance(ServerUrlProvider serverUrlProvider) {
    return new ApiFactory(serverUrlProvider);
  }
}
