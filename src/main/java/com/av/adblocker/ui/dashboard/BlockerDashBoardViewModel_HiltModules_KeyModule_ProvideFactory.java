/*
 * Dagger factory for the KeyModule key-set entry of BlockerDashBoardViewModel, shared as one lazy
 * singleton.
 */
package com.av.adblocker.ui.dashboard;

import dagger.internal.Factory;

public final class BlockerDashBoardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BlockerDashBoardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to KeyModule.provide, so every call yields true and get() boxes it as a Boolean.
   */
  public static boolean provide() {
    return BlockerDashBoardViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final BlockerDashBoardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BlockerDashBoardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
