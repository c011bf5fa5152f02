/*
 * Holds the key-set string for LoginViewModel, and its typed field keeps the class reachable.
 */
package com.av.adblocker.ui.login;

public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LoginViewModel keepFieldType;

  public static String lazyClassKeyName = "com.av.adblocker.ui.login.LoginViewModel";
}
