/*
 * Builds BarcodeDesignerViewModel instances from four injected dependencies: a Context, the
 * OperatorRepository, the LocalStoreDatabase and the ThermalPrinterService. get() resolves every
 * provider and passes the results to newInstance, which calls the view model constructor. The
 * factory holds only providers, never resolved objects, so each get() resolves all four again.
 */
package com.renbelio.operator.ui.screens.barcodedesigner;

import android.content.Context;

import com.renbelio.operator.data.local.LocalStoreDatabase;
import com.renbelio.operator.data.repository.OperatorRepository;
import com.renbelio.operator.util.ThermalPrinterService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BarcodeDesignerViewModel_Factory implements Factory<BarcodeDesignerViewModel> {
  /**
   * The four provider fields are fixed at construction and are read only inside get().
   */
  private final Provider<Context> contextProvider;

  private final Provider<OperatorRepository> repositoryProvider;

  private final Provider<LocalStoreDatabase> localDbProvider;

  private final Provider<ThermalPrinterService> printerServiceProvider;

  private BarcodeDesignerViewModel_Factory(Provider<Context> contextProvider,
      Provider<OperatorRepository> repositoryProvider,
      Provider<LocalStoreDatabase> localDbProvider,
      Provider<ThermalPrinterService> printerServiceProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.localDbProvider = localDbProvider;
    this.printerServiceProvider = printerServiceProvider;
  }

  @Override
  public BarcodeDesignerViewModel get() {
    // The providers are resolved in the constructor's argument order: context, repository, local
    // database, printer service. If the view model constructor changes, this call and newInstance
    // must change with it.
    return newInstance(contextProvider.get(), repositoryProvider.get(), localDbProvider.get(), printerServiceProvider.get());
  }

  public static BarcodeDesignerViewModel_Factory create(Provider<Context> contextProvider,
      Provider<OperatorRepository> repositoryProvider,
      Provider<LocalStoreDatabase> localDbProvider,
      Provider<ThermalPrinterService> printerServiceProvider) {
    return new BarcodeDesignerViewModel_Factory(contextProvider, repositoryProvider, localDbProvider, printerServiceProvider);
  }

  /**
   * Creates the view model without the graph, for example from already-built dependencies; unlike
   * the module factories, it does no null check.
   */
  public static BarcodeDesignerViewModel newInstance(Context context,
      OperatorRepository repository, LocalStoreDatabase localDb,
      ThermalPrinterService printerService) {
    return new BarcodeDesignerViewModel(context, repository, localDb, printerService);
  }
}
