/*
 * Hosts the paywall as a Compose navigation graph and turns its callbacks into activity actions.
 * onCreate creates the navigation state, window info and view model inside setContent and passes
 * them, with three callbacks, to PaywallNavHost. One callback closes the screen, one opens login,
 * and one opens the upgrade link with tracking parameters in a browser. The viewModel field is
 * shared with the price observer, which sends a product price to it once billing setup succeeds.
 * onDestroy releases the billing helper.
 */
package com.av.adblocker.ui.paywall

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.ui.compose.component.common.rememberWindowInfo
import com.av.adblocker.ui.login.LoginActivity
import com.av.adblocker.ui.login.LoginSource
import com.av.adblocker.ui.paywall.navigation.PaywallNavHost
import com.av.adblocker.ui.paywall.navigation.rememberPaywallDestination
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.utils.CustomTabBrowserUtil
import com.quavero.utilizr.UrlUtil
import com.ts.sscore.UserAccount
import dagger.hilt.android.AndroidEntryPoint
import unnamed.IAPHelper
import unnamed.getPrice

@AndroidEntryPoint
class PaywallActivity : Hilt_PaywallActivity() {
    /**
     * This is set only during the first composition, so any code that reads it must run after
     * setContent has composed.
     */
    private lateinit var viewModel: PaywallViewModel
    private var iapHelper: IAPHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val navController = rememberPaywallDestination()
            val windowInfo = rememberWindowInfo()
            viewModel = hiltViewModel()
            AdBlockerTheme {
                // Both the login and subscribe callbacks call finish after starting the next
                // screen, so the paywall does not remain behind it.
                PaywallNavHost(
                    destinationState = navController,
                    modifier = Modifier,
                    windowInfo = windowInfo,
                    finishActivity = { finish() },
                    navigateToLoginScreen = {
                        startActivity(LoginActivity.getIntent(this, LoginSource.PAYWALL, "login"))
                        finish()
                    },
                    paywallViewModel = viewModel,
                    actionSubscribe = {
                        val url = MySettings.usersUpgradeLink + generateTracking()
                        val allCustomTabBrowsers = CustomTabBrowserUtil.getAllCustomTabBrowsers(this)
                        val chromeBrowser = CustomTabBrowserUtil.getChromeBrowserIfExists(allCustomTabBrowsers)
                        // Prefer a Chrome custom tab, fall back to the default browser
                        if (chromeBrowser == null) {
                            UrlUtil.openUrlInBrowser(this, url)
                        } else {
                            CustomTabBrowserUtil.launchCustomTabsFlow(this, chromeBrowser.packageName, url)
                        }
                        finish()
                    }
                )
            }
        }
    }

    /**
     * The observer is tied to this activity's lifecycle. It acts only on a true setup result and
     * needs viewModel to be initialized first.
     */
    private fun observeSubscriptionPrice() {
        iapHelper?.billingSetUpState?.observe(this, { setupSuccess ->
            if (setupSuccess) {

                // A missing helper, a missing product or a null price all become an empty string,
                // and that empty value is still passed to the view model.
                val price = iapHelper?.productDetailsList?.get("com.totaladblock.contentblock.month.1")
                    ?.getPrice() ?: ""
                viewModel.getPrice(price)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The helper is destroyed before the field is set to null, so later safe calls skip it
        // instead of reaching a released helper.
        iapHelper?.destroy()
        iapHelper = null
    }

    /**
     * For an expired paid user this gives
     * "&action=renewal&sourceGroup=android&source=TAB_android_paywall", and for anyone else
     * action=upgrade. Because it starts with "&", it is appended directly to the upgrade link.
     */
    private fun generateTracking(): String {
        return StringBuilder().apply {
            append("&action=")
            if (UserAccount.isExpiredPaidUser()) {
                append("renewal")
            } else {
                append("upgrade")
            }
            append("&sourceGroup=android")
            append("&source=TAB_android_paywall")
        }.toString()
    }
}
