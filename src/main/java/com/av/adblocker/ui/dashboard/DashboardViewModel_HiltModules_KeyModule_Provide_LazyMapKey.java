package com.av.adblocker.ui.dashboard;

public final class DashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * The type of this field keeps the view model class referenced alongside the string key.
   */
  static DashboardViewModel keepFieldType;

  // Fully qualified name of the view model class, used as the lazy map key.
  public static String lazyClassKeyName = "com.av.adblocker.ui.dashboard.DashboardViewModel";
}
