/*
 * Holds the string key naming FilterViewModel, with a typed field keeping that class reachable.
 */
package com.av.adblocker.ui.filters;

public final class FilterViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static FilterViewModel keepFieldType;

  public static String lazyClassKeyName = "com.av.adblocker.ui.filters.FilterViewModel";
}
