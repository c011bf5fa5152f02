// Stand-in for the filtering SDK part "lite.sdk.commons.BrowserUtils": the browsers that take a
// content blocker (Samsung Internet, Yandex Browser), whether one is installed, and opening its
// content blocker settings.
package com.torlanex.lite.sdk.commons;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowserUtils {
    private static final Logger LOG = LoggerFactory.getLogger(BrowserUtils.class);

    private static final List<String> SAMSUNG_BROWSERS = Arrays.asList("com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser.beta");
    private static final List<String> YANDEX_BROWSERS = Arrays.asList("com.yandex.browser");
    private static final String ACTION_CONTENT_BLOCKER_SETTINGS = "com.samsung.android.sbrowser.contentBlocker.ACTION_SETTING";

    /**
     * The package names of the browsers that take a content blocker.
     */
    public static List<String> getKnownBrowsers() {
        List<String> browsers = new ArrayList<>(SAMSUNG_BROWSERS);
        browsers.addAll(YANDEX_BROWSERS);
        return browsers;
    }

    public static boolean isSamsungBrowserAvailable(Context context) {
        return installed(context, SAMSUNG_BROWSERS) != null;
    }

    public static boolean isYandexBrowserAvailable(Context context) {
        return installed(context, YANDEX_BROWSERS) != null;
    }

    public static void openSamsungBlockingOptions(Context context) {
        openBlockingOptions(context, installed(context, SAMSUNG_BROWSERS));
    }

    public static void openYandexBlockingOptions(Context context) {
        openBlockingOptions(context, installed(context, YANDEX_BROWSERS));
    }

    /**
     * The first of the packages that is installed, or null.
     */
    private static String installed(Context context, List<String> packages) {
        for (String packageName : packages) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return packageName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    /**
     * Opens the content blocker settings of the browser; does nothing when it is not installed.
     */
    private static void openBlockingOptions(Context context, String browserPackage) {
        if (browserPackage == null) {
            LOG.info("No browser to open the content blocker settings in");
            return;
        }
        Intent intent = new Intent(ACTION_CONTENT_BLOCKER_SETTINGS).setPackage(browserPackage);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.warn("{} has no content blocker settings", browserPackage, e);
        }
    }
}
