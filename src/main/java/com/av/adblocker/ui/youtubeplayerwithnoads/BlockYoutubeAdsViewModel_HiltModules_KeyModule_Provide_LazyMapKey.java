package com.av.adblocker.ui.youtubeplayerwithnoads;

public final class BlockYoutubeAdsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static BlockYoutubeAdsViewModel keepFieldType;

  /**
   * Must equal BlockYoutubeAdsViewModel's full class name, which the lazy key uses.
   */
  public static String lazyClassKeyName = "com.av.adblocker.ui.youtubeplayerwithnoads.BlockYoutubeAdsViewModel";
}
