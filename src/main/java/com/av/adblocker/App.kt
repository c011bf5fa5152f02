/*
 * Application subclass that connects the blocking engine's static hooks to this app's preferences,
 * status holder and statistics, and that sets up analytics, the API client, translations and bus
 * subscriptions at startup. onCreate has to run first, because it assigns the companion's instance
 * and preferences, which addEvent, getCurrentActivity and the other companion members read. The
 * VPN is controlled by sending start, stop or restart actions to ProtectionVpnService through
 * startService. Filter upkeep runs on a 6-hour timer, which onCreate starts only for a logged-in
 * user who may use blocking. Logout clears credentials, account and settings, stops the VPN,
 * empties the content filters and cancels that timer, so the next scheduleFiltersTimer call
 * creates a fresh one.
 */
package com.av.adblocker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.strictmode.Violation
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import com.torlanex.dnslibs.proxy.DnsRequestProcessedEvent
import com.torlanex.sdksample.App as SdkApp
import com.torlanex.sdksample.ContentBlockerService
import com.torlanex.sdksample.ProtectionVpnService
import com.torlanex.sdksample.filtering.CoreLibsEvent
import com.torlanex.sdksample.filtering.HttpsCertificateService
import com.torlanex.sdksample.filtering.PackageManagerUtils
import com.torlanex.sdksample.filtering.SettingsAdapter
import com.torlanex.sdksample.utils.AllowedAppsServiceLocator
import com.torlanex.sdksample.utils.EnabledFiltersServiceLocator
import com.torlanex.sdksample.utils.IAllowedApps
import com.av.adblocker.data.stats.PerformanceStatsForUserAttention
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.notification.NotificationsHelper
import com.av.adblocker.ui.dashboard.ProtectionStatusHolder
import com.av.adblocker.ui.filters.EnabledFiltersProvider
import com.av.adblocker.ui.login.LoginActivity
import com.av.adblocker.utils.StopVpnMessage
import com.chibatching.kotpref.Kotpref
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.quavero.utilizr.DeviceUuidFactory
import com.quavero.utilizr.GetText.L
import com.quavero.utilizr.eventBus.RxBus
import com.quavero.utilizr.isWifiOn
import com.quavero.utilizr.logging.LogcatLogger
import com.ts.sscore.ApiCredentials
import com.ts.sscore.ApiRequests
import com.ts.sscore.ApiRequestsApiErrorEvent
import com.ts.sscore.AutoLoginRequest
import com.ts.sscore.AutoLoginResponse
import com.ts.sscore.DeliveryApiRequests
import com.ts.sscore.GetAccountLastUpdate
import com.ts.sscore.GetAccountLastUpdateResponse
import com.ts.sscore.GetAddonsRequest
import com.ts.sscore.GetAddonsResponse
import com.ts.sscore.GetConfigRequest
import com.ts.sscore.GetConfigResponse
import com.ts.sscore.GetPlanRequest
import com.ts.sscore.GetPlanResponse
import com.ts.sscore.GetUserRequest
import com.ts.sscore.GetUserResponse
import com.ts.sscore.GetVariableRequest
import com.ts.sscore.GetVariableResponse
import com.ts.sscore.IAccountUpdatedListener
import com.ts.sscore.UserAccount
import com.ts.sscore.UserDetails
import com.ts.sscore.VpnLocationList
import com.ts.sscore.messages.AccountLastUpdated
import com.ts.sscore.messages.LogoutMessage
import com.ts.sscore.messages.VariableRecievedMessage
import dagger.hilt.android.HiltAndroidApp
import java.io.File
import java.nio.charset.Charset
import java.util.ArrayDeque
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.apache.commons.io.FileUtils

/**
 * Hilt generates Hilt_App as the base class, and its setup runs through the super.onCreate call at
 * the top of onCreate.
 */
@HiltAndroidApp
class App : Hilt_App(), IAccountUpdatedListener {

	/**
	 * One-shot switch: while true, the next LogoutMessage is swallowed and the flag is set back to
	 * false instead of logging out.
	 */
	var ignoreLogoutMessages = false

	var inAppSubscriptionInfoReady = false

	var userHasSeenDefaultPaywall = false

	/**
	 * Registered in onCreate and read by getCurrentActivity, so restartVpn and logout act on
	 * whatever activity it currently tracks, which may be null.
	 */
	val lifecycleCallbacks = AvApplicationActivityLifecycleCallbacks()

	/**
	 * Downloads content filters when updates are allowed on the current network and the last
	 * download is older than one day (24*60*60*1000 = 86,400,000 ms); for example, a download made
	 * 20 hours ago is skipped. Separately, a user who may no longer use blocking has the VPN
	 * stopped and the content filters emptied.
	 */
	fun checkAndUpdateFilters() {

		// True when Wi-Fi is on or the Wi-Fi-only setting is off; with the setting on and Wi-Fi
		// off, nothing is downloaded.
		if ((MySettings.onlyUseWifiForUpdates && isWifiOn(this)) || !MySettings.onlyUseWifiForUpdates) {
			if ((Date().time - MySettings.lastUpdatedContentFiltersAt) > 24 * 60 * 60 * 1000) {
				downloadFilterListsForContentBlocking()
			}
		}

		// Check subscription and stop service if expired

		if (!canUseAdblock(UserAccount)) {
			// Stop is sent only when the service reports running, but the filters are cleared in
			// either case.
			if(ProtectionVpnService.isServiceRunning()){
				stopVpn()
			}
			clearContentFilters()
		}
	}
	/**
	 * Moves the DNS filter download and the VPN restart onto the IO dispatcher, away from Main,
	 * which the scope uses by default.
	 */
	fun updateAndRestartVpn() {
		applicationScope.launch(Dispatchers.IO) {
			updateDnsFilters()
		}
	}

	/**
	 * Returns at once; exceptions from the provider are logged and dropped, and if no provider is
	 * registered the ?. call skips the download.
	 */
	fun downloadFilterListsForContentBlocking() {
		applicationScope.launch(Dispatchers.IO) {
			try {
				EnabledFiltersServiceLocator.provider?.contentBlockingDownloadFilterLists(this@App)
			} catch (ex: Exception) {
				Log.e("downloadFilterLists", ex.message ?: "")
			}
		}
	}

	/**
	 * Downloads rules for each enabled filter id in order. A failure, including an id that does
	 * not parse as Int, ends the loop at that filter. The finally block still restarts the VPN and
	 * records the update time even when the loop stopped early.
	 */
	private fun updateDnsFilters() {
		try {
			try {
				MySettings.enabledFilters.forEach { filterId ->
					downloadFilterRules(this, filterId.toInt())
				}
			} catch (ex: Exception) {
				Log.e("updateDnsFilters", ex.message ?: "")
			}
		} finally {
			restartVpn()
			MySettings.lastUpdatedDnsFiltersAt = Date().time
		}
	}

	fun restartVpn() {
		if(ProtectionVpnService.isServiceRunning()){
			val currentActivity = getCurrentActivity()
			// The restart is sent only when the tracked activity is an AppCompatActivity that is
			// at least STARTED, which means visible. A plain Activity, or no activity at all,
			// means no restart is sent.
			if (
				(currentActivity as? AppCompatActivity)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true
			) {
				startService(
					Intent(
						this,
						ProtectionVpnService::class.java
					).apply {
						putExtra(ProtectionVpnService.BUNDLE_ACTION, ProtectionVpnService.BUNDLE_ACTION_RESTART)
					}
				)
			}
		}
	}

	companion object {
		const val TAG = "App"
		/**
		 * Assigned in onCreate; reading it before then throws
		 * UninitializedPropertyAccessException, and both addEvent and getCurrentActivity read it.
		 */
		lateinit var instance: App
		// Kotlin callers also use the accessor form that Java sees; the JVM name keeps it apart from it.
		@JvmName("instanceAccessor")
		fun getInstance(): App = instance
		lateinit var preferences: Preferences
		fun preferences(): Preferences = preferences
		var httpsCertificateService: HttpsCertificateService? = null
		/**
		 * Throws if called before onCreate assigns the service, because it unwraps the value with
		 * !!.
		 */
		fun httpsCertificateService(): HttpsCertificateService = httpsCertificateService!!

		private const val maxEvents = 20
		var settingsAdapter: SettingsAdapter? = null

		/**
		 * maxEvents only sets the initial capacity; add appends without dropping older events, and
		 * the two getters return copies made with toList.
		 */
		private val dnsEvents = ArrayDeque<DnsRequestProcessedEvent>(maxEvents)
		private val coreLibsEvents = ArrayDeque<CoreLibsEvent>(maxEvents)


		/**
		 * Stores the event, forwards it to the stats object if onCreate has created it, and logs
		 * it.
		 */
		fun addEvent(event: DnsRequestProcessedEvent){

			dnsEvents.add(event)
			instance.performanceStatsForUserAttention?.addEvent(event)
			Log.d("DnsRequestProcessed", event.toString())
		}
		fun addEvent(event: CoreLibsEvent){
			coreLibsEvents.add(event)
			instance.performanceStatsForUserAttention?.addEvent(event)
			Log.d("CoreLibsEvent", event.toString())
		}
		fun getDnsEvents(): List<DnsRequestProcessedEvent> {
			return dnsEvents.toList()
		}
		fun getCoreLibsEvents(): List<CoreLibsEvent> {
			return coreLibsEvents.toList()
		}

		/**
		 * Builds a new Gson on every access, with dates formatted as yyyy-MM-dd HH:mm:ss.
		 */
		val gson: Gson get() {
			return GsonBuilder()
				.setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create()
		}

		/**
		 * Three exception rules (the @@ prefix marks an exception in adblock rule syntax) that
		 * whitelistQuaveRoContent appends to the custom rules.
		 */
		val quaveRoWhitelistrules = listOf(
			"@@||shieldapp.example",
			"@@||*.shieldapp.example",
			"@@||*.shieldapp.example^\$document"
		)

		/**
		 * Sends the startup requests one after another from a coroutine on the main dispatcher,
		 * with 500 ms gaps, so the six unconditional calls are spread over about 2.5 s. Both
		 * callbacks of every request are empty lambdas.
		 */
		fun initialApiRequests() {

			instance.applicationScope.launch {
				val requests = ApiRequests.instance
				requests.makeRequest(
					GetUserRequest(),
					GetUserResponse::class.java,
					{},
					{}
				)
				delay(500)
				requests.makeRequest(
					GetPlanRequest(),
					GetPlanResponse::class.java,
					{},
					{}
				)
				delay(500)
				requests.makeRequest(
					GetConfigRequest(),
					GetConfigResponse::class.java,
					{},
					{}
				)
				delay(500)
				requests.makeRequest(
					AutoLoginRequest(),
					AutoLoginResponse::class.java,
					{},
					{}
				)
				delay(500)
				requests.makeRequest(
					GetAddonsRequest(),
					GetAddonsResponse::class.java,
					{},
					{}
				)
				delay(500)
				requests.makeRequest(
					GetAccountLastUpdate(),
					GetAccountLastUpdateResponse::class.java,
					{},
					{}
				)
				// The variable request is sent only while the stored value is still empty; once
				// the VariableRecievedMessage subscriber stores a non-empty value, later calls
				// skip it.
				if (MySettings.goToTrustPilotIfRat4Plus.isEmpty()) {
					delay(500)
					requests.makeRequest(
						GetVariableRequest(),
						GetVariableResponse::class.java,
						{},
						{}
					)
				}
			}
		}

		fun getCurrentActivity(): Activity? = instance.lifecycleCallbacks.currentActivity
		private const val delayMillis: Long = 500

		private fun logStrictModeViolation(violation: Violation) {
			Log.d(
				TAG,
				"A Strict Mode Violation has happened. Violation message: ${violation.message} Violation stack trace: ${violation.stackTrace}"
			)
		}
		private fun addDnsEvent(event: DnsRequestProcessedEvent) {
			addEvent(event)
		}
		private fun addCoreLibsEvent(event: CoreLibsEvent) {
			addEvent(event)
		}
		/**
		 * Maps the engine's status strings onto the holder; any other string, including a null
		 * status that onCreate turns into an empty string, changes nothing.
		 */
		private fun handleProtectionStatus(status: String, message: String, stackTrace: String?) {

			when (status) {
				"Started" -> {
					ProtectionStatusHolder.setStatusToStarted()
				}

				"Stopped" -> {
					ProtectionStatusHolder.setStatusToStopped()
				}

				"Error" -> {
					// Only the error message is passed through L.t for translation.
					ProtectionStatusHolder.setStatusToError(L.t(message), stackTrace)
				}

				"InTransition" -> {
					ProtectionStatusHolder.setStatusToInTransition()
				}

			}
		}

	}

	/**
	 * SupervisorJob keeps one failing child from cancelling the scope's other coroutines; a launch
	 * with no dispatcher argument runs on Main.
	 */
	val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

	/**
	 * Created near the end of onCreate; events that arrive before then are stored in the deques
	 * but not forwarded.
	 */
	var performanceStatsForUserAttention: PerformanceStatsForUserAttention? = null

	override fun onCreate() {
		super.onCreate()
		// Assigned first because the allowed-apps provider and SdkApp read it. getApps splits the
		// rules on newlines on each call, so an empty rule string gives a list with one empty
		// entry.
		preferences = Preferences(this)
		EnabledFiltersServiceLocator.registerProvider(EnabledFiltersProvider())
		AllowedAppsServiceLocator.registerProvider(object : IAllowedApps {
			override fun getApps(): List<String> {
				return preferences.allowAppsListRules.split("\n")
			}

		})
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

		// Must be set before the SdkApp hooks below can deliver events, because addEvent reads it.
		instance = this
		// The engine reports through SdkApp: VPN status to ProtectionStatusHolder, events to the stats.
		settingsAdapter = SettingsAdapter(this)
		// The adapter is created before the certificate service that takes it, and both are then
		// shared with the SDK.
		httpsCertificateService = HttpsCertificateService(settingsAdapter!!)
		SdkApp.preferences = preferences
		SdkApp.httpsCertificateService = httpsCertificateService
		SdkApp.onVpnServiceEvent = { status, message, stackTrace -> handleProtectionStatus(status ?: "", message ?: "", stackTrace) }
		SdkApp.onDnsEvent = { addDnsEvent(it) }
		SdkApp.onCoreLibsEvent = { addCoreLibsEvent(it) }
		SdkApp.mainActivityIntent = Intent(this, MainActivity::class.java)
		DeliveryApiRequests.init(this, "url." + Brand.instance.brandNameLower + ".com")
		// Initialised before MySettings is read below.
		Kotpref.init(this)
		LogcatLogger.init(filesDir.toString(), "logs")
		LogcatLogger.start()
		Log.d("TAB AppVersion", "1.3.7(64)")
		AppCenter.setLogUrl(Brand.vendorHttpsAddress("https://in.appcenter.ms"))
		AppCenter.start(
			this, "APP_CENTER_APP_SECRET",
			Analytics::class.java, Crashes::class.java
		)
		// Long.MIN_VALUE marks a value that was never set, so the install time is written only
		// once.
		if (MySettings.currentVersionInstalledOn == Long.MIN_VALUE) {
			MySettings.currentVersionInstalledOn = Date().time
		}
		if (UserDetails.emailAddress.isNotEmpty())
			AppCenter.setUserId(UserDetails.emailAddress)
		if (!MySettings.hasSentInstallEvent) {
			Analytics.trackEvent("Installed")
			MySettings.hasSentInstallEvent = true
		}
		// Both branches initialise ApiRequests in the same way, at most once per process thanks to
		// the initialized check; when an id is available it is also saved to shared preferences.
		val localId = DeviceUuidFactory(this).getLegacyHardwareId(null, false)
		if (localId != null) {
			saveHardwareId(localId)
			if (!ApiRequests.initialized) {
				ApiRequests.init(
					this,
					"${Brand.instance.apiUrl}/v1/", this,
					"android-contentblock"
				)
			}
		} else {
			if (!ApiRequests.initialized) {
				ApiRequests.init(
					this,
					"${Brand.instance.apiUrl}/v1/", this,
					"android-contentblock"
				)
			}
		}
		// Each asset under locales is indexed under the first two characters of its name, so a
		// file named fr.mo registers fr; a file that fails to read is logged and skipped.
		val files = assets.list("locales") ?: arrayOf()

		for (file in files) {

			val locale = file.substring(0, 2)

			try {
				val inputStream = assets.open("locales/$file")
				val data = inputStream.readBytes()
				inputStream.close()
				L.indexMoFile(locale, data)
			} catch (ex: Exception) {
				Log.d(TAG, ex.message ?: "")
			}

		}

		val apiErrorSub =
			RxBus.publisher.ofType(ApiRequestsApiErrorEvent::class.java)
		// Each API error event is sent to analytics together with its URL and error message.
		apiErrorSub.subscribe {
			val map = mapOf(
				Pair(
					"Request Url",
					it.url
				) as Pair<String, String>,
				Pair(
					"Error Message",
					it.errorMessage
				) as Pair<String, String>
			)

			Analytics.trackEvent("API Error", map)
		}

		// downloadFilterListsForContentBlocking launches its own IO coroutine, so this outer
		// coroutine only hands the work off.
		applicationScope.launch(Dispatchers.IO) {
			downloadFilterListsForContentBlocking()
		}

		val logoutSub =
			RxBus.publisher.ofType(LogoutMessage::class.java).subscribe {
				if (ignoreLogoutMessages) {
					ignoreLogoutMessages = false
				} else {
					logout()
				}
			}

		val autoLoginSub = RxBus.publisher.ofType(AutoLoginResponse::class.java).subscribe { data ->
			MySettings.usersUpgradeLink = data.upgrade
			MySettings.autoLoginToken = data.token
		}

		val getAddonsSub = RxBus.publisher.ofType(GetAddonsResponse::class.java).subscribe { data ->
			if (data.addons.size > 0) {
				for (addon in data.addons.entries) {
					// Only the addon with key ADBLOC sets the account currency; an empty map
					// leaves the currency unchanged.
					if (addon.key == "ADBLOC") {
						UserAccount.currency = addon.value.currencySymbol.toString()
					}
				}
			}
		}

		val stopVpnSub = RxBus.publisher.ofType(StopVpnMessage::class.java).subscribe {
			if(ProtectionVpnService.isServiceRunning()) {
				stopVpn()
			}
		}

		// Each message refreshes the plan when the server time is newer than the stored one. It
		// then waits recheckInterval seconds (for example 300 becomes 300,000 ms) and sends
		// another GetAccountLastUpdate. Either login check stops the chain once the user is logged
		// out.
		val accountLastUpdatedSub = RxBus.publisher.ofType(AccountLastUpdated::class.java)
			.subscribe { data ->
				if (!MySettings.isLoggedIn()) return@subscribe
				if (data.lastUpdateTime > MySettings.lastAccountUpdateTime) {
					ApiRequests.instance.makeRequest(
						GetPlanRequest(),
						GetPlanResponse::class.java,
						{},
						{}
					)
					MySettings.lastAccountUpdateTime = data.lastUpdateTime

				}
				instance.applicationScope.launch(Dispatchers.IO) {
					val delay = data.recheckInterval * 1000L
					delay(delay.toLong())
					if (!MySettings.isLoggedIn()) return@launch
					ApiRequests.instance.makeRequest(
						GetAccountLastUpdate(),
						GetAccountLastUpdateResponse::class.java,
						{},
						{}
					)
				}
			}

		val variablesSub =
			RxBus.publisher.ofType(VariableRecievedMessage::class.java).subscribe { data ->
				MySettings.goToTrustPilotIfRat4Plus = data.android_TrustPilotReview
			}

		registerActivityLifecycleCallbacks(lifecycleCallbacks)

		NotificationsHelper.createAllNotifChannels()

		//setup the status display here as soon as application is ready to show stuff.
		performanceStatsForUserAttention = PerformanceStatsForUserAttention(this)
		performanceStatsForUserAttention?.setupStatsDisplay()

		scheduleLogsTimer()

		NotificationsHelper.handleAppClsrBtwnEnqAndNotif()

		// The filter timer starts only for a logged-in user who may use blocking.
		if (MySettings.isLoggedIn() && canUseAdblock(UserAccount)) {
			scheduleFiltersTimer()
		}

	}


	var filterUpdateTimer: Timer? = null

	// Checks the filters right away on first start, then every 6 hours.
	fun scheduleFiltersTimer() {
		if (filterUpdateTimer == null) {
			filterUpdateTimer = Timer()
			// This first check runs synchronously on the caller's thread, which is the main thread
			// when onCreate calls it.
			checkAndUpdateFilters()
		}
		// Periodic runs happen on the Timer's own thread, the first at the current time and then
		// every 1000*60*60*6 = 21,600,000 ms.
		filterUpdateTimer?.scheduleAtFixedRate(object : TimerTask() {
			override fun run() {
				checkAndUpdateFilters()
			}
		}, Date(System.currentTimeMillis()), 1000 * 60 * 60 * 6)
	}

	var logsTimer: Timer? = null

	// Runs the logs task right away, then every 2 hours.
	private fun scheduleLogsTimer() {
		if (logsTimer == null) {
			logsTimer = Timer()
		}
		// Period 1000*60*60*2 = 7,200,000 ms; with a start time of now, the first run is
		// immediate.
		logsTimer?.scheduleAtFixedRate(
			LogsTimerTask(),
			Date(System.currentTimeMillis()), 1000 * 60 * 60 * 2
		)
	}

	fun saveHardwareId(hardwareId: String) {
		val prefs = this.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE)
		prefs.edit().putString("device_id", hardwareId).apply()
	}

	override fun onAccountUpdated() {
		Log.v(TAG, "onAccountUpdated listener called")
	}


	fun logout() {
		ApiRequests.instance.token = ""

		val currentActivity = getCurrentActivity()
		// Skips navigation when the login screen is already current. Otherwise it finishes the
		// current activity's affinity stack and opens login in a cleared new task; NEW_TASK is
		// what allows starting an activity from the application context.
		if (currentActivity == null || currentActivity !is LoginActivity) {
			val intent =
				Intent(this, LoginActivity::class.java).apply {
					this.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
					)
				}
			currentActivity?.finishAffinity()
			startActivity(intent)
		}
		if(ProtectionVpnService.isServiceRunning()){
			stopVpn()
		}
		// The content filters are emptied even if the VPN was not running.
		clearContentFilters()

		MySettings.clear()
		ApiCredentials.clear()
		UserAccount.clear()
		UserDetails.clear()
		VpnLocationList.clear()

		MySettings.clear()
		val preferences = Preferences(this)
		preferences.setFilterGroupEnable(471, false)

		removePredefinedAllowList()

		// Cancelling the timer and setting it to null lets the next scheduleFiltersTimer call
		// create a new timer and run the immediate check again.
		filterUpdateTimer?.cancel()
		filterUpdateTimer = null

	}


	/**
	 * Start and stop both go through startService; the service reads which action to take from the
	 * BUNDLE_ACTION extra.
	 */
	fun startVpn() {
		startService(
			Intent(this, ProtectionVpnService::class.java).apply {
				putExtra(ProtectionVpnService.BUNDLE_ACTION, ProtectionVpnService.BUNDLE_ACTION_START)
			}
		)
	}

	fun stopVpn() {
		startService(
			Intent(this, ProtectionVpnService::class.java).apply {
				putExtra(ProtectionVpnService.BUNDLE_ACTION, ProtectionVpnService.BUNDLE_ACTION_STOP)
			}
		)
	}

	private fun clearContentFilters() {
		// Overwrites the content-blocker filter file with an empty string (append is false), which
		// leaves an empty file rather than deleting it.
		FileUtils.write(File(filtersFilePath(ContentBlockerService)), "", Charset.defaultCharset(), false)
	}
	fun whitelistQuaveRoContent(){
		val rules = Preferences(this).customFilteringRules
		// The check is a substring match anywhere in the custom rules; when the marker is present,
		// neither the three rules nor the allow-list entry are added again.
		if(!rules.contains("shieldapp")){
			Preferences(this).customFilteringRules =
				rules + "\n" + quaveRoWhitelistrules.joinToString("\n")

			val allowListRules = Preferences(this).allowListRules
			val updatedAllowListRules =
				allowListRules +
						"\nshieldapp.example"
			Preferences(this).allowListRules = updatedAllowListRules
		}
	}
	fun setPredefinedAllowList(){
		applicationScope.launch {
			// A null download result logs an error and ends the coroutine without touching
			// preferences.
			val filters = ApiRequests.instance.makeRequest(Brand.vendorAddress("https://filters.vendor.example/filters/1000.txt")) ?: run {
				Log.e("setPredefinedAllowList", "Could not load data")
				return@launch
			}
			// Keeps only the text before the marker line, and split returns the whole text when
			// the marker is absent. The result replaces the custom rules rather than being
			// appended to them.
			val trimmedFilters = filters.split("! Custom selector exclusion rules for taboola")[0]
			Preferences(this@App).customFilteringRules = trimmedFilters
			val allowListRules = Preferences(this@App).allowListRules
			// lines().contains matches whole lines only, so repeated calls add the domain entry
			// just once.
			if (!allowListRules.lines().contains("taboola.com")) {
				Preferences(this@App).allowListRules = allowListRules + "\ntaboola.com"
			}
		}

	}
	fun removePredefinedAllowList(){
		applicationScope.launch {
			// This empties all custom filtering rules, including any shieldapp rules added by
			// whitelistQuaveRoContent.
			Preferences(this@App).customFilteringRules = ""

			val allowListRules = Preferences(this@App).allowListRules
			val updatedAllowListRules =
				allowListRules.replace("\ntaboola.com","").trim()
			Preferences(this@App).allowListRules = updatedAllowListRules
		}

	}

	private fun getAppVersion(context: Context): String {
		// Falls back to "0" when the package info or its versionName is null.
		return PackageManagerUtils.getOwnPackageInfo(context)?.versionName ?: "0"
	}

}
