package com.av.adblocker.ui.dashboard;

public final class BlockerDashBoardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Its type keeps the class referenced under code shrinking, since the key is only a string.
   */
  static BlockerDashBoardViewModel keepFieldType;

  // Fully qualified name of the view model class, used as the lazy map key.
  public static String lazyClassKeyName = "com.av.adblocker.ui.dashboard.BlockerDashBoardViewModel";
}
