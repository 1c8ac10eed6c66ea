/*
 * Holds the fully qualified SetupViewModel class name as text, matching the binds method's
 * LazyClassKey.
 */
package com.renbelio.operator.ui.screens.setup;

public final class SetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.renbelio.operator.ui.screens.setup.SetupViewModel";

  static SetupViewModel keepFieldType;
}
