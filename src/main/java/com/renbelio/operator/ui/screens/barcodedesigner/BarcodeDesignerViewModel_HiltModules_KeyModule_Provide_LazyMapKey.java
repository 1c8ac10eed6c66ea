package com.renbelio.operator.ui.screens.barcodedesigner;

public final class BarcodeDesignerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal the view model's fully qualified class name, or the lazy key no longer matches it.
   */
  public static String lazyClassKeyName = "com.renbelio.operator.ui.screens.barcodedesigner.BarcodeDesignerViewModel";

  // Keeps a reference to the keyed view model type.
  static BarcodeDesignerViewModel keepFieldType;
}
