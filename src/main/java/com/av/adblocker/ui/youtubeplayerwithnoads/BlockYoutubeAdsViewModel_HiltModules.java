package com.av.adblocker.ui.youtubeplayerwithnoads;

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
public final class BlockYoutubeAdsViewModel_HiltModules {
  private BlockYoutubeAdsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts BlockYoutubeAdsViewModel into the multibound ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(BlockYoutubeAdsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(BlockYoutubeAdsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Records BlockYoutubeAdsViewModel as a key in the boolean map; the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(BlockYoutubeAdsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
