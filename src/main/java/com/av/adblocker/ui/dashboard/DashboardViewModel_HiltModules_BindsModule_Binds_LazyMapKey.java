package com.av.adblocker.ui.dashboard;

public final class DashboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Its declared type keeps the class referenced under shrinking; the map key is a plain string.
   */
  static DashboardViewModel keepFieldType;

  // Fully qualified name of the view model class, used as the lazy map key.
  public static String lazyClassKeyName = "com.av.adblocker.ui.dashboard.DashboardViewModel";
}
