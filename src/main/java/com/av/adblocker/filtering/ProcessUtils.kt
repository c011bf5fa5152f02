package com.av.adblocker.filtering

import android.content.Context
import android.content.pm.PackageManager

/**
 * Helper class to collect system process information
 */
object ProcessUtils {

    //android 7.0
    private const val ANDROID_NOUGAT = 24
    /**
     * Entries are never removed, so each package keeps its first looked-up value for the life of
     * the process.
     */
    private val sdkVersionsCache = hashMapOf<String, Int>()

    fun isTargetAndroidNougat(packageName: String, context: Context): Boolean {
        val sdk: Int = sdkVersionsCache[packageName] ?: run {
            val targetSdk = try {
                // A package that can't be found is treated as targeting 24, so the check returns
                // true.
                context.packageManager.getPackageInfo(packageName, 0).applicationInfo.targetSdkVersion
            } catch (e: PackageManager.NameNotFoundException) {
                // If we can't get target SDK version, so this app not exists, let's assume that it targets Android N
                ANDROID_NOUGAT
            }
            sdkVersionsCache[packageName] = targetSdk
            targetSdk
        }

        // True for a target SDK of 24 or higher.
        return sdk >= ANDROID_NOUGAT
    }
}
