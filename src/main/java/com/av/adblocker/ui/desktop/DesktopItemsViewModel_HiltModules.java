/*
 * Hilt modules for DesktopItemsViewModel: BindsModule places the instance in the view model map,
 * and KeyModule records its class in the key set.
 */
package com.av.adblocker.ui.desktop;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DesktopItemsViewModel_HiltModules {
  private DesktopItemsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the DesktopItemsViewModel instance into the Hilt view model map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DesktopItemsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(DesktopItemsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds DesktopItemsViewModel's class to the key set; only the key matters, and the value is
     * always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(DesktopItemsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
