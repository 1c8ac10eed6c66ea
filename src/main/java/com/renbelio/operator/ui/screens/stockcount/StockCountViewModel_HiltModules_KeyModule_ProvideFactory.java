/*
 * Wraps the KeyModule true value in a Factory of Boolean. create returns one shared instance. get
 * boxes the static provide result, which comes straight from KeyModule.
 */
package com.renbelio.operator.ui.screens.stockcount;

import dagger.internal.Factory;

public final class StockCountViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StockCountViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StockCountViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when the holder class is first initialized, which happens on the first call
   * to create.
   */
  private static final class InstanceHolder {
    static final StockCountViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StockCountViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
