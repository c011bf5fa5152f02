/*
 * Holds a browser's icon, display name and package name for listing.
 */
package com.av.adblocker.ui.login

import android.graphics.drawable.Drawable

data class CusTabsCapableBrowser(
    val icon: Drawable,
    val displayName: String,
    val packageName: String
)
