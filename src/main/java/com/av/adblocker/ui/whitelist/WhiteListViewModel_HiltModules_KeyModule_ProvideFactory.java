/*
 * Wraps KeyModule.provide() for WhiteListViewModel in a Factory<Boolean> so the key-set entry is
 * available through get(); the factory has no state, so a single lazily created instance serves
 * all callers.
 */
package com.av.adblocker.ui.whitelist;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WhiteListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  // Autoboxes the module's primitive true to fit Factory's generic type.
  @Override
  public Boolean get() {
    return provide();
  }

  public static WhiteListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WhiteListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final WhiteListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WhiteListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
