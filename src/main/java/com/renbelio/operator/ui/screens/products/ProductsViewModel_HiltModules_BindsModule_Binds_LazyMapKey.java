/*
 * Holds the fully qualified ProductsViewModel class name as a string, the same class the binds
 * method's LazyClassKey names.
 */
package com.renbelio.operator.ui.screens.products;

public final class ProductsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.renbelio.operator.ui.screens.products.ProductsViewModel";

  static ProductsViewModel keepFieldType;
}
