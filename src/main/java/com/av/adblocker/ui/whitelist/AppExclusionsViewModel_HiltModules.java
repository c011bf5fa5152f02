/*
 * Adds AppExclusionsViewModel to Hilt's view model bindings: BindsModule maps its class key to the
 * injected instance, and KeyModule records the key in the set Hilt uses to recognise injectable
 * view models. KeyModule.provide() is also called by a separate factory class.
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
public final class AppExclusionsViewModel_HiltModules {
  private AppExclusionsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AppExclusionsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AppExclusionsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns true purely so the key-set entry exists.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AppExclusionsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
