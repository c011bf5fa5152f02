/*
 * Looks up PackageInfo for this app or any named package, returning null instead of throwing when
 * the lookup fails.
 */
package com.torlanex.sdksample.filtering;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PackageManagerUtils {
    private static final Logger LOG = LoggerFactory.getLogger(PackageManagerUtils.class);

    public static PackageInfo getOwnPackageInfo(Context context) {
        return getPackageInfo(context, context.getPackageName());
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 ask only for the basic package fields, without activities, permissions or
            // signatures.
            return packageManager.getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            LOG.warn("Error getting package info", e);
            return null;
        }
    }
}
