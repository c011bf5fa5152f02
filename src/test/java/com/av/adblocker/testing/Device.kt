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

/**
 * What a device has before the app starts and Robolectric lacks: an ANDROID_ID, the system's VPN
 * manager and the CA key store (the last two as the stand-ins in stubs/), and the log buffer that
 * the logcat stand-in copies (LogBuffer). Runs before each test's Application is created
 * (registered in META-INF/services).
 */
class Device : TestEnvironmentLifecyclePlugin {
	override fun onSetupApplicationState() {
		LogBuffer.reset()
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b")
		ShadowServiceManager.addBinderService(Context.VPN_MANAGEMENT_SERVICE, IVpnManager::class.java, VpnManagerStandIn.create())
		CaStoreStandIn.register()
		CoreLibsInitProvider().onCreate()  // Android creates the manifest's providers before the Application; Robolectric does not
		NewProcess.reset()  // the account stores, ApiRequests' session and earlier Apps' RxBus subscribers
		NotificationsHelper.notificationsQueue.clear()  // notifications earlier tests left waiting for the permission
		if (ApiRequests.initialized) MySettings.enabledFilters.clear()  // Kotpref keeps this set cached past clear()
		UiDispatcher.reset()  // Compose's main-thread dispatcher, stuck when a test ended with a run posted
	}
}
