/*
 * Stores SettingsViewModel's class name as a map key string; the typed field keeps that class
 * reachable.
 */
package com.av.adblocker.ui.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.av.adblocker.ui.settings.SettingsViewModel";
}
