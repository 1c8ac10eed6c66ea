/*
 * Holds the fully qualified StockCountViewModel class name as a string, the same class the binds
 * method's LazyClassKey names.
 */
package com.renbelio.operator.ui.screens.stockcount;

public final class StockCountViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.renbelio.operator.ui.screens.stockcount.StockCountViewModel";

  static StockCountViewModel keepFieldType;
}
