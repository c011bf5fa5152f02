package com.av.adblocker.testing

import android.content.Context
import android.net.IVpnManager
import android.provider.Settings
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowServiceManager
import stubs.android.CaStoreStandIn
import stubs.android.VpnManagerStandIn

/**
 * What a device has before the app starts and Robolectric lacks: an ANDROID_ID, the system's VPN
 * manager and the CA key store (the last two as the stand-ins in stubs/). Runs before each test's
 * Application is created (registered in META-INF/services).
 */
class Device : TestEnvironmentLifecyclePlugin {
	override fun onSetupApplicationState() {
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b")
		ShadowServiceManager.addBinderService(Context.VPN_MANAGEMENT_SERVICE, IVpnManager::class.java, VpnManagerStandIn.create())
		CaStoreStandIn.register()
	}
}
