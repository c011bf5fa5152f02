/*
 * Hooks WelcomeViewModel into Hilt's ViewModel multibindings, with BindsModule mapping its class
 * key to the injected instance and KeyModule listing the same key in the set Hilt reads to find
 * injectable view models.
 */
package com.av.adblocker.ui.welcome;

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
public final class WelcomeViewModel_HiltModules {
  private WelcomeViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The parameter type decides what Dagger injects, and the return type places it in the
     * ViewModel map.
     */
    @Binds
    @IntoMap
    @LazyClassKey(WelcomeViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WelcomeViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WelcomeViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
