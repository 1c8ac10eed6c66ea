/*
 * Offers KeyModule.provide to the graph as a Factory<Boolean>. The factory holds no state, so one
 * shared instance serves every caller.
 */
package com.renbelio.operator.ui.screens.barcodedesigner;

import dagger.internal.Factory;

public final class BarcodeDesignerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BarcodeDesignerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BarcodeDesignerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class: the single instance is created on the first create() call, when this class is
   * first loaded.
   */
  private static final class InstanceHolder {
    static final BarcodeDesignerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BarcodeDesignerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
