/*
 * Finds the installed browsers that can host Custom Tabs and opens a URL in a chosen one.
 * getCustomTabPackages asks the PackageManager for activities that handle browsable http VIEW
 * intents, then keeps only the packages that also resolve a Custom Tabs connection service. The
 * two public list methods map those ResolveInfo entries to CustomTabBrowser values.
 * getCustomTabBrowsersWithDefault narrows the list to the device's default browser when that
 * browser is among them. launchCustomTabsFlow builds and launches the Custom Tab, pinned to a
 * given package name, and every PackageManager query branches at API 33 between the flags-object
 * and int overloads.
 */
package com.av.adblocker.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import androidx.appcompat.content.res.AppCompatResources
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.core.graphics.drawable.toBitmap
import com.av.adblocker.R

/*
Helpers to find the browsers that run the Custom Tab service
and to launch a Custom Tab in one of them.
*/
object CustomTabBrowserUtil {

    //=============================================================================================
    fun getChromeBrowserIfExists(list: List<CustomTabBrowser>)
    = list.find { browser ->
        browser.packageName == "com.android.chrome"
    }

    //=============================================================================================
    // converts a resolved Custom Tab provider into a CustomTabBrowser
    private fun toBrowserWithDefault(info: ResolveInfo,
                                     context: Context): CustomTabBrowser {
        // loadIcon and loadLabel both read the provider app's resources through the
        // PackageManager; the label is a CharSequence, so it is turned into a String for the data
        // class.
        val icon = info.loadIcon(context.packageManager)
        val displayName = info.loadLabel(context.packageManager).toString()
        val packageName = info.activityInfo.packageName
        return CustomTabBrowser(icon, displayName, packageName)
    }
    //=============================================================================================
    // returns either only the default browser or all the available Custom Tab providers on the device
    fun getCustomTabBrowsersWithDefault(context: Context): List<CustomTabBrowser> {
        val result = mutableListOf<CustomTabBrowser>()
        val providedBrowsers = getCustomTabPackages(context)

        if (providedBrowsers.isNotEmpty()) {
            // The default browser is resolved once, and only when at least one provider exists.
            val defaultBrowserPackageName = getDefaultBrowserPackageName(context)

            // Providers are visited in query order, and the first one whose package equals the
            // default wins.
            for (info in providedBrowsers) {
                // If the default browser of the device is a Custom Tab provider,
                // then we return only that one
                if (info.activityInfo.packageName == defaultBrowserPackageName) {
                    // With providers [A, B, C] and default B, A is added to result first but then
                    // dropped, and only [B] is returned; if the default is none of them, all three
                    // come back in query order.
                    return listOf(toBrowserWithDefault(info, context))
                } else {
                    // otherwise, we collect all available providers
                    result.add(toBrowserWithDefault(info, context))
                }
            }
        }

        // Empty when no installed package passes the Custom Tabs service probe.
        return result
    }

    //=============================================================================================
    private fun toBrowser(
        info: ResolveInfo,
        context: Context
    ): CustomTabBrowser {
        val icon = info.loadIcon(context.packageManager)
        val displayName = info.loadLabel(context.packageManager).toString()
        val packageName = info.activityInfo.packageName
        return CustomTabBrowser(icon, displayName, packageName)
    }
    //=============================================================================================
    fun getAllCustomTabBrowsers(context: Context): List<CustomTabBrowser> {
        // Same mapping as above without the default-browser narrowing, so every provider is
        // returned.
        val result = mutableListOf<CustomTabBrowser>()
        val providedBrowsers = getCustomTabPackages(context)
        if (providedBrowsers.isNotEmpty())
            for (info in providedBrowsers)
                result.add(toBrowser(info, context))

        return result
    }

    //=============================================================================================
    // this method is what is used to determine which web browser(s) supports the Custom Tab
    private fun getCustomTabPackages(context: Context): List<ResolveInfo> {
        // A generic http-scheme URI, so the query matches apps declared as browsable http handlers
        // rather than handlers of one particular site.
        val intent = Intent()
            .setAction(Intent.ACTION_VIEW)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setData(Uri.fromParts("http", "", null))

        // MATCH_ALL asks for every matching activity instead of only those that accept the default
        // category.
        val list =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.queryIntentActivities(
                    intent,
                    PackageManager.ResolveInfoFlags.of(
                        PackageManager.MATCH_ALL.toLong()
                    ))
            } else {
                context.packageManager.queryIntentActivities(
                    intent,
                    PackageManager.MATCH_ALL
                )
            }

        val resolvedActivityList: MutableList<ResolveInfo> = ArrayList()

        // Each candidate is kept only if its own package answers an ACTION_CUSTOM_TABS_CONNECTION
        // service intent; a null from resolveService means it cannot host Custom Tabs.
        for (info in list) {
            val serviceIntent = Intent()

            serviceIntent.action = CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
            serviceIntent.setPackage(info.activityInfo.packageName)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (context.packageManager.resolveService(
                        serviceIntent,
                            PackageManager.ResolveInfoFlags.of(
                                0
                            )
                        ) != null) {
                        resolvedActivityList.add(info)
                }
            } else {
                if (context.packageManager.resolveService(
                        serviceIntent,
                        0
                        ) != null) {
                        resolvedActivityList.add(info)
                }
            }
        }

        // Keeps the input order and may be empty.
        return resolvedActivityList
    }

    //=============================================================================================
    private fun getDefaultBrowserPackageName(context: Context): String {
        // A concrete https URL resolved with MATCH_DEFAULT_ONLY returns the browser the user set
        // as default. With several browsers and none set, it can return the system chooser, whose
        // package matches no provider, so the caller then returns every provider.
        val defaultBrowserIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.google.com"))

        val defaultBrowserResolveInfo =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.resolveActivity(
                    defaultBrowserIntent,
                    PackageManager.ResolveInfoFlags.of(
                        PackageManager.MATCH_DEFAULT_ONLY.toLong()
                    ))
            } else {
                context.packageManager.resolveActivity(
                    defaultBrowserIntent,
                    PackageManager.MATCH_DEFAULT_ONLY
                )
            }

        // If no activity resolves the URL, the !! throws a NullPointerException to the caller.
        return defaultBrowserResolveInfo!!.activityInfo.packageName
    }

    //=============================================================================================
    fun launchCustomTabsFlow(
        context: Context,
        browserPackageNameToLaunch: String,
        url: String
    ) {
        val intentBuilder = CustomTabsIntent.Builder()

        // no share action in the custom tab
        intentBuilder.setShareState(CustomTabsIntent.SHARE_STATE_OFF)

        // Entering slides the tab in from the right, and closing slides it back out to the right.
        intentBuilder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left)
        intentBuilder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right)

        // A null bitmap leaves the browser's own close icon in place.
        val bitmapForBackButton = getBackBitmap(context)
        if (bitmapForBackButton != null) {
            intentBuilder.setCloseButtonIcon(bitmapForBackButton)
        }

        val customTabsIntent = intentBuilder.build()
        // Setting the package sends the intent to that browser instead of the default handler; if
        // no activity in that package matches, the ActivityNotFoundException from launchUrl
        // reaches the caller.
        customTabsIntent.intent.setPackage(browserPackageNameToLaunch)
        customTabsIntent.launchUrl(context, Uri.parse(url))
    }
    //=============================================================================================
    private fun getBackBitmap(activityContext: Context): Bitmap? {
        val drawable = AppCompatResources.getDrawable(
            activityContext,
            R.drawable.ic_24_back
        )

        // toBitmap rasterizes at the drawable's intrinsic width and height; a missing drawable
        // gives null.
        val bitmap = drawable?.toBitmap()
        return bitmap
    }
}
