/*
 * Holds the key-set string for AppExclusionsViewModel, plus a typed field keeping the class
 * reachable.
 */
package com.av.adblocker.ui.whitelist;

public final class AppExclusionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AppExclusionsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.av.adblocker.ui.whitelist.AppExclusionsViewModel";
}
