/*
 * Dagger factory for DesktopItemsViewModel, shared as a lazy singleton, whose get() creates a new
 * view model on every call.
 */
package com.av.adblocker.ui.desktop;

import dagger.internal.Factory;

public final class DesktopItemsViewModel_Factory implements Factory<DesktopItemsViewModel> {
  @Override
  public DesktopItemsViewModel get() {
    return newInstance();
  }

  public static DesktopItemsViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Constructs the view model with no arguments, so it takes no injected dependencies.
   */
  public static DesktopItemsViewModel newInstance() {
    return new DesktopItemsViewModel();
  }

  private static final class InstanceHolder {
    static final DesktopItemsViewModel_Factory INSTANCE = new DesktopItemsViewModel_Factory();
  }
}
