package com.renbelio.operator.ui.screens.products;

/**
 * Holds the fully qualified ProductsViewModel class name as a string, the same class the KeyModule
 * provide method's LazyClassKey names.
 */
public final class ProductsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.renbelio.operator.ui.screens.products.ProductsViewModel";

  static ProductsViewModel keepFieldType;
}
