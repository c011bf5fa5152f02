package com.av.adblocker.ui.youtubeplayerwithnoads

/**
 * A file-level tag, separate from the companion TAG.
 */
const val TAG = "NoAdYoutubeVideoPlayer"
