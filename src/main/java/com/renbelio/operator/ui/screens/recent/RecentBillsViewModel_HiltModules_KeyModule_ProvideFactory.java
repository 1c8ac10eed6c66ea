/*
 * Exposes the KeyModule true value as a Factory of Boolean. create hands out one shared instance.
 * get boxes the result of the static provide, which delegates to KeyModule.
 */
package com.renbelio.operator.ui.screens.recent;

import dagger.internal.Factory;

public final class RecentBillsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RecentBillsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RecentBillsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder class is initialized only when create first reads INSTANCE, so the instance
   * is built once on that first use.
   */
  private static final class InstanceHolder {
    static final RecentBillsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RecentBillsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
