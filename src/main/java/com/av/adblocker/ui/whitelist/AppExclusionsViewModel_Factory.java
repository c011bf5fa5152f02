/*
 * Supplies AppExclusionsViewModel to Dagger through a factory with no dependencies, so create()
 * always returns the same holder-owned instance while every get() builds a new view model through
 * newInstance().
 */
package com.av.adblocker.ui.whitelist;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppExclusionsViewModel_Factory implements Factory<AppExclusionsViewModel> {
  @Override
  public AppExclusionsViewModel get() {
    return newInstance();
  }

  public static AppExclusionsViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  // Static entry point that skips the factory object entirely.
  public static AppExclusionsViewModel newInstance() {
    return new AppExclusionsViewModel();
  }

  private static final class InstanceHolder {
    static final AppExclusionsViewModel_Factory INSTANCE = new AppExclusionsViewModel_Factory();
  }
}
