/*
 * Holds the fully qualified RecentBillsViewModel class name as a string, matching the class named
 * in the binds method's LazyClassKey.
 */
package com.renbelio.operator.ui.screens.recent;

public final class RecentBillsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.renbelio.operator.ui.screens.recent.RecentBillsViewModel";

  static RecentBillsViewModel keepFieldType;
}
