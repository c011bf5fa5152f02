/*
 * Dagger factory for BlockerDashBoardViewModel, itself a lazily created singleton, whose get()
 * builds a fresh view model on every call.
 */
package com.av.adblocker.ui.dashboard;

import dagger.internal.Factory;

public final class BlockerDashBoardViewModel_Factory implements Factory<BlockerDashBoardViewModel> {
  @Override
  public BlockerDashBoardViewModel get() {
    return newInstance();
  }

  public static BlockerDashBoardViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Uses the no-argument constructor, so the view model takes no injected dependencies.
   */
  public static BlockerDashBoardViewModel newInstance() {
    return new BlockerDashBoardViewModel();
  }

  private static final class InstanceHolder {
    static final BlockerDashBoardViewModel_Factory INSTANCE = new BlockerDashBoardViewModel_Factory();
  }
}
