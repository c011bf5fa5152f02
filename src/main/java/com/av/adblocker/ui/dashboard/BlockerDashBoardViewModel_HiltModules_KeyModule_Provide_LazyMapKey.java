package com.av.adblocker.ui.dashboard;

public final class BlockerDashBoardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * The field type keeps the view model class referenced, because the key itself is just a string.
   */
  static BlockerDashBoardViewModel keepFieldType;

  // Fully qualified name of the view model class, used as the lazy map key.
  public static String lazyClassKeyName = "com.av.adblocker.ui.dashboard.BlockerDashBoardViewModel";
}
