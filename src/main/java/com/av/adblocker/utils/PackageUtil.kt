package com.av.adblocker.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

object PackageUtil {

    /**
     * The apps with a launcher entry, one entry per package, sorted by display name.
     */
    fun getLaunchableApps(context: Context): List<BasicApplicationInfo> {
        val pm = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        return pm.queryIntentActivities(intent, 0)
            .map { it.activityInfo.applicationInfo }
            .distinctBy { it.packageName }
            .map { toBasicInfo(pm, it) }
            .sortedBy { it.displayName.lowercase() }
    }

    /**
     * Null when no installed package has this name (also for an empty name).
     */
    fun resolveAppInfo(context: Context, packageName: String): BasicApplicationInfo? {
        val pm = context.packageManager
        return try {
            toBasicInfo(pm, pm.getApplicationInfo(packageName, 0))
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    private fun toBasicInfo(pm: PackageManager, info: ApplicationInfo) = BasicApplicationInfo(
        packageName = info.packageName,
        displayName = info.loadLabel(pm).toString(),
        icon = info.loadIcon(pm),
        appInfo = info
    )
}

fun BasicApplicationInfo.isSystemApp(): Boolean =
    appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
