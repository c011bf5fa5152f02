/*
 * Tells whether an app targets Android Nougat (API 24) or later. Each package's target SDK is
 * cached by package name, so the package manager is asked only once per package.
 */
package com.torlanex.sdksample.filtering

import android.content.Context
import android.content.pm.PackageManager

object ProcessUtils {
    private const val ANDROID_NOUGAT = 24

    private val sdkVersionsCache = HashMap<String, Int>()

    fun isTargetAndroidNougat(packageName: String, context: Context): Boolean {
        // A package that cannot be found is treated as targeting Nougat.
        val sdkVerion = sdkVersionsCache[packageName] ?: try {
            val applicationInfo = context.packageManager.getPackageInfo(packageName, 0).applicationInfo
            applicationInfo?.targetSdkVersion
        } catch (e: PackageManager.NameNotFoundException) {
            // We should say that target Android version is Nougat if we have a problem
            ANDROID_NOUGAT
        }

        // The fallback value is cached too, so a missing package is not looked up again.
        sdkVersionsCache[packageName] = sdkVerion!!

        return sdkVerion >= ANDROID_NOUGAT
    }
}
