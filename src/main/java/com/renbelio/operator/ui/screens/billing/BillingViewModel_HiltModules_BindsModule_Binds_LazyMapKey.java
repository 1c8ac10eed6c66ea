package com.renbelio.operator.ui.screens.billing;

public final class BillingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal the view model's fully qualified class name, or the lazy key no longer matches it.
   */
  public static String lazyClassKeyName = "com.renbelio.operator.ui.screens.billing.BillingViewModel";

  // Keeps a reference to the bound view model type.
  static BillingViewModel keepFieldType;
}
