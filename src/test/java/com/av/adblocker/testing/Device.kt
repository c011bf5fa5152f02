package com.av.adblocker.testing

import android.content.Context
import android.net.IVpnManager
import android.provider.Settings
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.notification.NotificationsHelper
import com.torlanex.corelibs.CoreLibsInitProvider
import com.ts.sscore.ApiRequests
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowServiceManager
import stubs.android.CaStoreStandIn
import stubs.android.VpnManagerStandIn
import javax.net.ssl.SSLContext

/**
 * What a device has before the app starts and Robolectric lacks: an ANDROID_ID, the system's VPN
 * manager and the CA key store (the last two as the stand-ins in stubs/), and the log buffer that
 * the logcat stand-in copies (LogBuffer). Runs before each test's Application is created
 * (registered in META-INF/services).
 */
class Device : TestEnvironmentLifecyclePlugin {
	override fun onSetupApplicationState() {
		LogBuffer.reset()
		// The JDK's TLS (App Center's HTTPS, to the stub server) reads EC parameters from the first provider
		// when its classes load, and fails for good in this JVM if that is the Conscrypt Robolectric puts first:
		// load them now, before the first test's environment installs Conscrypt.
		SSLContext.getInstance("TLS", "SunJSSE").apply { init(null, null, null) }.socketFactory.createSocket().close()
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b")
		ShadowServiceManager.addBinderService(Context.VPN_MANAGEMENT_SERVICE, IVpnManager::class.java, VpnManagerStandIn.create())
		CaStoreStandIn.register()
		CoreLibsInitProvider().onCreate()  // Android creates the manifest's providers before the Application; Robolectric does not
		NewProcess.reset()  // the account stores, ApiRequests' session, earlier Apps' RxBus subscribers, App Center
		NotificationsHelper.notificationsQueue.clear()  // notifications earlier tests left waiting for the permission
		if (ApiRequests.initialized) MySettings.enabledFilters.clear()  // Kotpref keeps this set cached past clear()
		UiDispatcher.reset()  // Compose's main-thread dispatcher, stuck when a test ended with a run posted
	}
}
