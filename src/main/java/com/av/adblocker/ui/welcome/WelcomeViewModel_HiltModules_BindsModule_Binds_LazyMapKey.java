/*
 * Gives WelcomeViewModel's map key as a string, with a typed field keeping that class reachable.
 */
package com.av.adblocker.ui.welcome;

public final class WelcomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static WelcomeViewModel keepFieldType;

  public static String lazyClassKeyName = "com.av.adblocker.ui.welcome.WelcomeViewModel";
}
