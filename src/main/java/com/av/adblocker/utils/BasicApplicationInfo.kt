package com.av.adblocker.utils

import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable

// Info about installed application
data class BasicApplicationInfo (
    val packageName: String,
    val displayName: String,
    val icon: Drawable?,
    val appInfo: ApplicationInfo
)
