/*
 * Holds an app's package, display name, nullable icon and raw ApplicationInfo together.
 */
package com.quavero.utilizr

import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable

data class BasicApplicationInfo(
    val packageName: String,
    val displayName: String,
    val icon: Drawable?,
    val appInfo: ApplicationInfo
)
