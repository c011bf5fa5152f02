/*
 * Connects the dashboard screens to the rest of the app. Screens call the fixed lambdas handed to
 * MainNavHost. Other components reach the activity through local broadcasts (paywall, Wi-Fi
 * dialog, store page) and through RxBus PermissionRequest events, each answered with a
 * PermissionResult. Notification extras arrive through onCreate and onNewIntent and pass through
 * handleExtras, which reads and clears the delivery id and pending action kept in
 * NotificationsHelper. The receiver and the bus subscription registered in onCreate are removed
 * again in onDestroy.
 */
package com.av.adblocker

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.notification.NotificationType
import com.av.adblocker.notification.NotificationsHelper
import com.av.adblocker.notification.PermissionRequest
import com.av.adblocker.notification.PermissionResult
import com.av.adblocker.ui.MainViewModel
import com.av.adblocker.ui.compose.component.common.rememberWindowInfo
import com.av.adblocker.ui.dashboard.BlockerDashBoardDestination
import com.av.adblocker.ui.dashboard.DashboardViewModel
import com.av.adblocker.ui.dashboard.ProtectionStatusHolder
import com.av.adblocker.ui.dashboard.navigation.MainNavHost
import com.av.adblocker.ui.dashboard.navigation.rememberMainDestination
import com.av.adblocker.ui.https.HttpsActivity
import com.av.adblocker.ui.login.LoginActivity
import com.av.adblocker.ui.login.LoginSource
import com.av.adblocker.ui.paywall.PaywallActivity
import com.av.adblocker.ui.rating.RatingDialogRoute
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.welcome.WelcomeActivity
import com.av.adblocker.utils.MiscellaneousHelpers
import com.quavero.utilizr.GetText.L
import com.quavero.utilizr.UrlUtil
import com.quavero.utilizr.eventBus.RxBus
import com.torlanex.sdksample.ProtectionVpnService
import com.ts.sscore.DeliveryApiRequests
import com.ts.sscore.UserAccount
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.Disposable
import java.io.File

/**
 * Hosts MainNavHost: the blocker dashboard in the content-blocking build, else the VPN dashboard.
 * It carries out what the screens ask of the activity (sharing, login, the VPN consent, the other
 * activities), the local broadcasts they send, the notification-permission requests from
 * NotificationsHelper and the extras of the notifications that open it.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Both view models come from Hilt's factory set up in the base class and live as long as this
     * activity; MainNavHost gets both, and a push naming the settings screen is routed through
     * mainViewModel.
     */
    private val mainViewModel: MainViewModel by viewModels()
    private val dashboardViewModel: DashboardViewModel by viewModels()

    // Set by SHOW_RATINGS_DIALOG; the rating dialog then shows over the dashboard.
    private val showRatingsDialog = mutableStateOf(false)

    /**
     * Kept so onDestroy can dispose the subscription; without that the bus would keep calling into
     * a destroyed activity.
     */
    private var permissionRequestSub: Disposable? = null

    // The VPN starts only once the user has accepted the system's VPN dialog.
    private val vpnConsentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                App.instance.startVpn()
            } else {
                // A refused or cancelled consent leaves the VPN off, so the status holder's
                // transition state is cleared instead of waiting for a start that will not come.
                ProtectionStatusHolder.clearTransitionState()
            }
        }

    /**
     * Whatever the system permission dialog answers goes back over RxBus as a PermissionResult,
     * the same reply that handlePermissionRequest publishes on its other paths.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            RxBus.publish(PermissionResult(granted))
        }

    /**
     * Listens only for the three actions added in onCreate. An OPEN_MARKET broadcast without
     * MARKET_BROWSER_ARG is ignored, and so are other actions.
     */
    private val localReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                SHOW_PAYWALL -> navigateToPayWall()
                SHOW_WIFI_DIALOG -> showWifiDialog()
                OPEN_MARKET -> intent.getStringExtra(MARKET_BROWSER_ARG)?.let { openMarket(it) }
            }
        }
    }

    // The callbacks are fixed values, so MainNavHost keeps its graph across recompositions.
    private val shareApp: () -> Unit = {
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_TEXT, "https://" + Brand.instance.brandUrl + ".com")
            type = "text/plain"
        }
        startActivity(Intent.createChooser(sendIntent, null))
    }

    private val navigateToLogin: () -> Unit = {
        startActivity(LoginActivity.getIntent(this, LoginSource.SETTINGS, "login"))
    }

    private val navigateToCreateAccount: () -> Unit = {
        startActivity(LoginActivity.getIntent(this, LoginSource.SETTINGS, "create"))
    }

    // An e-mail to support with the log files LogcatLogger keeps under filesDir/logs attached.
    private val sendDiagnostics: () -> Unit = {
        val logFiles = File(filesDir, "logs").listFiles()?.filter { it.isFile } ?: emptyList()
        val uris = ArrayList(logFiles.map { FileProvider.getUriForFile(this, "$packageName.fileprovider", it) })
        val email = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            // When filesDir/logs is missing or holds no files, uris is empty and the mail carries
            // only the version line.
            type = "text/plain"
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@" + Brand.instance.brandUrl + ".com"))
            putExtra(Intent.EXTRA_SUBJECT, Brand.instance.brandName + " " + L.t("Diagnostics"))
            // The body reads as version name, version code in brackets, then the Android release,
            // e.g. "2.3 (45), Android 14".
            putExtra(
                Intent.EXTRA_TEXT,
                "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE}), Android ${Build.VERSION.RELEASE}"
            )
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            // Apps receiving the FileProvider content URIs can read them only with this grant.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(email, L.t("Diagnostics")))
    }

    private val navigateToHttps: () -> Unit = {
        startActivity(Intent(this, HttpsActivity::class.java))
    }

    // Without access the status button leads to the paywall; otherwise it stops a running VPN or
    // starts it, asking for the VPN consent first when the system wants it.
    private val startServiceStatusAction: () -> Unit = {
        if (!canUseAdblock(UserAccount)) {
            navigateToPayWall()
        } else if (ProtectionVpnService.isServiceRunning()) {
            App.instance.stopVpn()
        } else {
            // prepare returns null once the user has already consented, so the VPN starts at once.
            // An intent means the system dialog comes first, and vpnConsentLauncher starts the VPN
            // only on RESULT_OK.
            val consentIntent = VpnService.prepare(this)
            if (consentIntent != null) {
                vpnConsentLauncher.launch(consentIntent)
            } else {
                App.instance.startVpn()
            }
        }
    }

    private val navigateToWelcomeActivity: () -> Unit = {
        startActivity(Intent(this, WelcomeActivity::class.java))
    }

    private val navigateToPayWall: () -> Unit = {
        startActivity(Intent(this, PaywallActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LocalBroadcastManager.getInstance(this).registerReceiver(
            localReceiver,
            IntentFilter().apply {
                addAction(SHOW_PAYWALL)
                addAction(SHOW_WIFI_DIALOG)
                addAction(OPEN_MARKET)
            }
        )
        // Requests may be published from any thread; the permission dialog needs the main one.
        permissionRequestSub = RxBus.publisher.ofType(PermissionRequest::class.java).subscribe { request ->
            runOnUiThread { handlePermissionRequest(request) }
        }

        // The extras of the launching intent are handled here once; intents sent to the running
        // activity arrive through onNewIntent.
        handleExtras(intent)

        setContent {
            val windowInfo = rememberWindowInfo()
            AdBlockerTheme {
                // In the content-blocking build the graph starts at the blocker dashboard; null
                // lets MainNavHost use its default start. shareViaWeb is given the same lambda as
                // shareApp.
                MainNavHost(
                    windowInfo = windowInfo,
                    destinationState = rememberMainDestination(),
                    startDestination = if (BuildConfig.CONTENT_BLOCKING_ONLY) BlockerDashBoardDestination.route else null,
                    dashboardViewModel = dashboardViewModel,
                    mainViewModel = mainViewModel,
                    shareApp = shareApp,
                    shareViaWeb = shareApp,
                    navigateToLogin = navigateToLogin,
                    navigateToCreateAccount = navigateToCreateAccount,
                    sendDiagnostics = sendDiagnostics,
                    navigateToHttps = navigateToHttps,
                    startServiceStatusAction = startServiceStatusAction,
                    navigateToWelcomeActivity = navigateToWelcomeActivity,
                    navigateToPayWall = navigateToPayWall
                )
                // Reading the state inside the composition means that setting it in handleExtras
                // recomposes the screen and brings up the dialog.
                if (showRatingsDialog.value) {
                    RatingDialogRoute(windowInfo)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // created the activity.
        setIntent(intent)
        handleExtras(intent)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver)
        permissionRequestSub?.dispose()
        super.onDestroy()
    }

    /**
     * The extras of the rating notification and of push notifications. A push link opens in the
     * browser with the auto-login token; a push naming a screen (or one SplashActivity left pending)
     * opens it; the delivery tracker hears of the click or the opening.
     */
    private fun handleExtras(intent: Intent) {
        // Only a true extra changes the state, so an intent without the flag leaves the dialog as
        // it was.
        if (intent.getBooleanExtra(SHOW_RATINGS_DIALOG, false)) {
            showRatingsDialog.value = true
        }

        // The delivery id is stored first, so the click or open report below refers to this push.
        intent.getStringExtra("deliveryFidBundledByApp")?.let { NotificationsHelper.fid = it }

        val url = intent.getStringExtra("openUrlBundledByApp")
        if (!url.isNullOrEmpty()) {
            var urlToOpen: String = url
            if (MySettings.autoLoginToken.isNotEmpty()) {
                // The token is added as one more query parameter: "page" becomes
                // "page?logintoken=T" and "page?a=1" becomes "page?a=1&logintoken=T"; with no
                // token the link opens unchanged.
                urlToOpen += (if (urlToOpen.contains("?")) "&" else "?") + "logintoken=" + MySettings.autoLoginToken
            }
            // A failure to open the browser is only logged; the click is still reported.
            try {
                UrlUtil.openUrlInBrowser(this, urlToOpen)
            } catch (e: Exception) {
                Log.e(TAG, e.message ?: "")
            }
            // Emptying fid after the click report keeps the open report at the end of this method
            // from being sent for the same push.
            DeliveryApiRequests.instance.sendClicked(NotificationsHelper.fid)
            NotificationsHelper.fid = ""
        }

        // A screen named in the extras goes into the same pending fields another launch path may
        // have filled, so one check below serves both.
        intent.getStringExtra("openUiBundledByApp")?.let {
            NotificationsHelper.pendingAction = "open_app"
            NotificationsHelper.pendingUrlOrScreen = it
        }
        if (NotificationsHelper.pendingAction == "open_app") {
            // Only "settings" leads to a screen. Any other value is dropped, and the pending
            // action is cleared either way so the next intent does not repeat it.
            if (NotificationsHelper.pendingUrlOrScreen == "settings") {
                mainViewModel.navigateToSettingsScreen()
            }
            NotificationsHelper.clearPendingActions()
        }

        // fid is still set here only when no link was opened above, so one call reports either a
        // click or an opening for a push, never both.
        if (NotificationsHelper.fid.isNotEmpty()) {
            DeliveryApiRequests.instance.sendOpened(NotificationsHelper.fid)
            NotificationsHelper.fid = ""
        }
    }

    /**
     * Answers a PermissionRequest with a PermissionResult: granted at once when notifications need
     * no permission or have it; otherwise, when allowed to ask, through the rationale dialog (unless
     * suppressed) and the system permission dialog.
     */
    private fun handlePermissionRequest(request: PermissionRequest) {
        // Below Android 13 notifications need no runtime permission, so the answer is yes without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        ) {
            RxBus.publish(PermissionResult(true))
            return
        }
        // A caller that may not prompt the user gets a refusal at once.
        if (!request.askUser) {
            RxBus.publish(PermissionResult(false))
            return
        }
        // When the system sees no need for a rationale (a first request, or after the user chose
        // not to be asked again), the system dialog is launched straight away without the app's
        // own dialog.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }
        // A rationale is due but the caller asked not to show one, so the answer is a refusal.
        if (request.suppressRationaleDialog) {
            RxBus.publish(PermissionResult(false))
            return
        }
        // The dialog cannot be cancelled, so one of its two buttons always answers and the
        // requester always gets a PermissionResult.
        AlertDialog.Builder(this)
            .setMessage(L.t("Allow notifications so that we can keep you informed about your protection."))
            .setCancelable(false)
            .setPositiveButton(L.t("Allow")) { _, _ ->
                recordRationaleAnswer(request.notificationType)
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            .setNegativeButton(L.t("Not now")) { _, _ ->
                recordRationaleAnswer(request.notificationType)
                RxBus.publish(PermissionResult(false))
            }
            .show()
    }

    // NotificationsHelper.suppressRationaleDialog reads these times.
    private fun recordRationaleAnswer(notificationType: NotificationType) {
        // Each notification type has its own setting, so the answer time is recorded only for the
        // type that asked.
        val now = MiscellaneousHelpers.getCurrentDateTimeAsMillisSinceEpoch()
        when (notificationType) {
            NotificationType.FCM -> MySettings.pNotifPermRatDgLastRespTime = now
            NotificationType.STATS -> MySettings.sNotifPermRatDgLastRespTime = now
            NotificationType.RATE_APP -> MySettings.rNotifPermRatDgLastRespTime = now
        }
    }

    // A filter was switched on while updates may use Wi-Fi only and Wi-Fi is off.
    private fun showWifiDialog() {
        // The dialog only informs: OK just closes it and nothing else is done here.
        AlertDialog.Builder(this)
            .setTitle(L.t("Update rules over Wi-Fi only"))
            .setMessage(L.t("Wi-Fi is off. Turn on Wi-Fi to switch on this filter."))
            .setPositiveButton(L.t("OK"), null)
            .show()
    }

    // The store page of a browser that is not installed (market_browser_arg holds its package).
    private fun openMarket(browserPackage: String) {
        try {
            // Without an app that handles market: links, the ActivityNotFoundException is only
            // logged and nothing opens.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$browserPackage")))
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, e.message ?: "")
        }
    }

    companion object {
        private const val TAG = "MainActivity"
        /**
         * SHOW_RATINGS_DIALOG is an intent extra read by handleExtras; the next three are
         * local-broadcast actions, and MARKET_BROWSER_ARG is the extra carrying the browser's
         * package for OPEN_MARKET.
         */
        const val SHOW_RATINGS_DIALOG = "SHOW_RATINGS_DIALOG"
        const val SHOW_PAYWALL = "show_paywall"
        const val SHOW_WIFI_DIALOG = "show_wifi_dialog"
        const val OPEN_MARKET = "open_market"
        const val MARKET_BROWSER_ARG = "market_browser_arg"
    }
}
