/*
 * Creates ThermalPrinterService objects from an Android Context provider. create stores the
 * provider. get resolves a Context and passes it to newInstance, which calls the service
 * constructor.
 */
package com.renbelio.operator.util;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ThermalPrinterService_Factory implements Factory<ThermalPrinterService> {
  private final Provider<Context> contextProvider;

  private ThermalPrinterService_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ThermalPrinterService get() {
    // The Context is obtained per call, so each get returns a new service instance.
    return newInstance(contextProvider.get());
  }

  public static ThermalPrinterService_Factory create(Provider<Context> contextProvider) {
    return new ThermalPrinterService_Factory(contextProvider);
  }

  public static ThermalPrinterService newInstance(Context context) {
    return new ThermalPrinterService(context);
  }
}
