/*
 * Names WhiteListViewModel as a string map key, with a typed field keeping the class reachable.
 */
package com.av.adblocker.ui.whitelist;

public final class WhiteListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static WhiteListViewModel keepFieldType;

  public static String lazyClassKeyName = "com.av.adblocker.ui.whitelist.WhiteListViewModel";
}
