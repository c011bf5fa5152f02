/*
 * Registers WhiteListViewModel with Hilt: BindsModule maps its class key to the injected view
 * model, including its Application argument, and KeyModule adds the same key to the set Hilt uses
 * to find injectable view models.
 */
package com.av.adblocker.ui.whitelist;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WhiteListViewModel_HiltModules {
  private WhiteListViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WhiteListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WhiteListViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The map entry's constant true value matters only through its WhiteListViewModel class key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(WhiteListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
