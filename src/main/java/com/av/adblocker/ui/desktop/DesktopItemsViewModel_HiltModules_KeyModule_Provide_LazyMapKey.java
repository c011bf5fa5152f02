package com.av.adblocker.ui.desktop;

public final class DesktopItemsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * The field type keeps the class referenced; the lazy map key alone is only a string.
   */
  static DesktopItemsViewModel keepFieldType;

  // Fully qualified name of the view model class, used as the lazy map key.
  public static String lazyClassKeyName = "com.av.adblocker.ui.desktop.DesktopItemsViewModel";
}
