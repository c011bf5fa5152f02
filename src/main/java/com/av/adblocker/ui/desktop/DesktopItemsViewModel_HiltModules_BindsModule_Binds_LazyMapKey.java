package com.av.adblocker.ui.desktop;

public final class DesktopItemsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Its type keeps the view model class referenced under shrinking, since the key is a string.
   */
  static DesktopItemsViewModel keepFieldType;

  // Fully qualified name of the view model class, used as the lazy map key.
  public static String lazyClassKeyName = "com.av.adblocker.ui.desktop.DesktopItemsViewModel";
}
