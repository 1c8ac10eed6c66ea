/*
 * Builds OperatorRepository from five dependencies: API factory, server URL provider, app mode
 * manager, local database and thermal printer service. create only stores providers, so nothing is
 * resolved until get() runs. get() then resolves all five and passes them to newInstance, which
 * calls the constructor directly.
 */
package com.renbelio.operator.data.repository;

import com.renbelio.operator.data.local.AppModeManager;
import com.renbelio.operator.data.local.LocalStoreDatabase;
import com.renbelio.operator.util.ApiFactory;
import com.renbelio.operator.util.ServerUrlProvider;
import com.renbelio.operator.util.ThermalPrinterService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OperatorRepository_Factory implements Factory<OperatorRepository> {
  private final Provider<ApiFactory> apiFactoryProvider;

  private final Provider<ServerUrlProvider> serverUrlProvider;

  private final Provider<AppModeManager> appModeManagerProvider;

  private final Provider<LocalStoreDatabase> localDbProvider;

  private final Provider<ThermalPrinterService> printerServiceProvider;

  /**
   * Private, so create is the only way to build this factory, and it leaves the providers
   * unresolved.
   */
  private OperatorRepository_Factory(Provider<ApiFactory> apiFactoryProvider,
      Provider<ServerUrlProvider> serverUrlProvider,
      Provider<AppModeManager> appModeManagerProvider,
      Provider<LocalStoreDatabase> localDbProvider,
      Provider<ThermalPrinterService> printerServiceProvider) {
    this.apiFactoryProvider = apiFactoryProvider;
    this.serverUrlProvider = serverUrlProvider;
    this.appModeManagerProvider = appModeManagerProvider;
    this.localDbProvider = localDbProvider;
    this.printerServiceProvider = printerServiceProvider;
  }

  @Override
  public OperatorRepository get() {
    // Java evaluates arguments left to right, so the providers are called in the order shown, once
    // each per get(), and every call returns a new repository.
    return newInstance(apiFactoryProvider.get(), serverUrlProvider.get(), appModeManagerProvider.get(), localDbProvider.get(), printerServiceProvider.get());
  }

  public static OperatorRepository_Factory create(Provider<ApiFactory> apiFactoryProvider,
      Provider<ServerUrlProvider> serverUrlProvider,
      Provider<AppModeManager> appModeManagerProvider,
      Provider<LocalStoreDatabase> localDbProvider,
      Provider<ThermalPrinterService> printerServiceProvider) {
    return new OperatorRepository_Factory(apiFactoryProvider, serverUrlProvider, appModeManagerProvider, localDbProvider, printerServiceProvider);
  }

  /**
   * Takes ready objects instead of providers. Parameters keep the constructor's order, and because
   * all five types differ, a swapped argument would not compile.
   */
  public static OperatorRepository newInstance(ApiFactory apiFactory,
      ServerUrlProvider serverUrlProvider, AppModeManager appModeManager,
      LocalStoreDatabase localDb, ThermalPrinterService printerService) {
    return new OperatorRepository(apiFactory, serverUrlProvider, appModeManager, localDb, printerService);
  }
}
