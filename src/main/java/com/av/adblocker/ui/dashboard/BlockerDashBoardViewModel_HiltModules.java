/*
 * Hilt modules registering BlockerDashBoardViewModel: BindsModule puts the instance into the view
 * model map, and KeyModule adds its class to the key set.
 */
package com.av.adblocker.ui.dashboard;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BlockerDashBoardViewModel_HiltModules {
  private BlockerDashBoardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Contributes the view model to the Hilt view model map under its class key, typed as plain
     * ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(BlockerDashBoardViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(BlockerDashBoardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the key entry matters for the key set; the boolean value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(BlockerDashBoardViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
