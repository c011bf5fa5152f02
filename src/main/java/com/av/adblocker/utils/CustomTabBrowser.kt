package com.av.adblocker.utils

import android.graphics.drawable.Drawable

/*
Info about web browser on the device that
runs that Custom Tab service
*/
data class CustomTabBrowser(
    val icon: Drawable,
    val displayName: String,
    val packageName: String
)
