/*
 * Dagger factory for DesktopItemsViewModel's key-set entry, shared as one lazily created instance.
 */
package com.av.adblocker.ui.desktop;

import dagger.internal.Factory;

public final class DesktopItemsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DesktopItemsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Forwards to KeyModule.provide, so the result is always true, boxed to Boolean by get().
   */
  public static boolean provide() {
    return DesktopItemsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final DesktopItemsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DesktopItemsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
