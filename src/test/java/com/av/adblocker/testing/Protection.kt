package com.av.adblocker.testing

import android.net.ConnectivityManager
import android.net.LinkProperties
import androidx.lifecycle.Observer
import com.av.adblocker.App
import com.av.adblocker.ui.dashboard.ProtectionStatus
import com.av.adblocker.ui.dashboard.ProtectionStatusHolder
import com.torlanex.sdksample.ProtectionVpnService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowVpnService

/**
 * Runs ProtectionVpnService as Android does: each command App sends reaches the service, which is
 * created for the first one and again after it stopped itself. The user has allowed the VPN.
 * Records every protection status the dashboard would see.
 */
class Protection(private val app: App) {
	private var controller: ServiceController<ProtectionVpnService>? = null
	val service: ProtectionVpnService get() = controller!!.get()
	val statuses = mutableListOf<ProtectionStatus>()
	private val observer = Observer<ProtectionStatus> { statuses.add(it) }

	init {
		ShadowVpnService.setPrepareResult(null)
		// Robolectric's active network has no link properties; a device's Wi-Fi network has them.
		val connectivity = app.getSystemService(ConnectivityManager::class.java)
		shadowOf(connectivity).setLinkProperties(connectivity.activeNetwork, LinkProperties().apply { interfaceName = "wlan0" })
		ProtectionStatusHolder.protectionStatus.observeForever(observer)
		statuses.clear()
	}

	/** Delivers the command App sent last to the service. */
	fun deliver(): ProtectionVpnService {
		val intent = shadowOf(app).nextStartedService ?: throw AssertionError("App sent no command to the service")
		val running = controller?.takeUnless { shadowOf(it.get()).isStoppedBySelf }
		if (running == null) controller?.destroy()
		controller = (running?.withIntent(intent) ?: Robolectric.buildService(ProtectionVpnService::class.java, intent).create()).startCommand(0, 1)
		return service
	}

	/** Idles the main looper until [done] holds. */
	fun until(done: () -> Boolean) {
		val deadline = System.currentTimeMillis() + 20_000
		while (!done()) {
			if (System.currentTimeMillis() > deadline) throw AssertionError("timed out; statuses were $statuses")
			Screen.idle()
			Thread.sleep(2)
		}
	}

	/** Idles the main looper until the last status is [T] (or an error). */
	inline fun <reified T : ProtectionStatus> await(): T {
		until { statuses.lastOrNull().let { it is T || it is ProtectionStatus.Error } }
		return statuses.last() as? T ?: throw AssertionError("status went to ${statuses.last()}")
	}

	/** Stops the service if it runs, so the next test finds the loopback ports free. */
	fun close() {
		if (ProtectionVpnService.isServiceRunning()) {
			app.stopVpn()
			deliver()
		}
		ProtectionStatusHolder.protectionStatus.removeObserver(observer)
	}
}
