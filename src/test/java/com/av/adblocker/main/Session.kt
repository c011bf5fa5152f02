package com.av.adblocker.main

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.av.adblocker.MainActivity
import com.av.adblocker.testing.Accounts
import com.av.adblocker.testing.Screen
import com.av.adblocker.ui.MainViewModel
import com.av.adblocker.ui.compose.component.common.rememberWindowInfo
import com.av.adblocker.ui.dashboard.DashboardViewModel
import com.av.adblocker.ui.dashboard.navigation.MainDestinationState
import com.av.adblocker.ui.dashboard.navigation.MainNavHost
import com.av.adblocker.ui.dashboard.navigation.rememberMainDestination
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.ts.sscore.ApiRequests
import com.ts.sscore.IProtectedRequest
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/**
 * For the main-screen tests: an account signed in through the app's own requests against the stub
 * server, the activity a screen started, the texts HtmlText shows (a TextView inside Compose,
 * outside the semantics tree) and the VPN dashboard hosted as MainActivity hosts its start screen.
 */
object Session {

	/** A new stub account (paid only when asked), signed in by the app's auth request. */
	fun signIn(paid: Boolean, email: String = Accounts.unique("main")): String = Accounts.signIn(email, paid)

	/** Sends one request as the app does and waits until its answer has been handled. */
	fun <T> request(req: IProtectedRequest<T>, type: Class<*>) {
		var outcome: String? = null
		ApiRequests.instance.makeRequest(req, type, { outcome = "" }, { outcome = it })
		val deadline = System.currentTimeMillis() + 10_000
		while (outcome == null && System.currentTimeMillis() < deadline) {
			Screen.idle()
			Thread.sleep(10)
		}
		assertEquals("", outcome)
	}

	/** The activity [activity] started last (and takes it off the list). */
	fun started(activity: Activity): Intent =
		shadowOf(activity).nextStartedActivity ?: throw AssertionError("no activity was started")

	private fun textViews(view: View, out: MutableList<TextView> = mutableListOf()): List<TextView> {
		if (view is TextView && view.isShown) out.add(view)
		if (view is ViewGroup) for (i in 0 until view.childCount) textViews(view.getChildAt(i), out)
		return out
	}

	private fun composeRoots(view: View): List<ViewRootForTest> =
		(if (view is ViewRootForTest) listOf(view) else emptyList()) +
			(if (view is ViewGroup) (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) } else emptyList())

	/**
	 * Lays the Compose screens out: Compose asks for a new layout of a changed part by invalidating
	 * the view, and Robolectric, which draws nothing, never runs it.
	 */
	fun layout(activity: Activity) {
		Screen.idle(100)
		composeRoots(activity.window.decorView).forEach { it.measureAndLayoutForTest() }
		Screen.idle()
	}

	/** What the screen's TextViews show. */
	fun viewTexts(activity: Activity): List<String> {
		layout(activity)
		return textViews(activity.window.decorView).map { it.text.toString() }
	}

	/** Clicks the smallest clickable Compose node around the TextView that shows [text]. */
	fun clickViewText(activity: Activity, text: String) {
		layout(activity)
		val view = textViews(activity.window.decorView).firstOrNull { it.text.contains(text) }
			?: throw AssertionError("no \"$text\" in ${viewTexts(activity)}")
		val at = IntArray(2).also { view.getLocationInWindow(it) }
		// Edges count (without drawing, Robolectric measures text as 0 wide), and the node may lie
		// outside the window, below a scrolling screen's fold.
		val x = at[0] + view.width / 2f
		val y = at[1] + view.height / 2f
		val node = Screen.nodes(activity, merged = true).filter {
			val pos = it.positionInWindow
			it.config.getOrNull(SemanticsActions.OnClick) != null &&
				x in pos.x..pos.x + it.size.width && y in pos.y..pos.y + it.size.height
		}.minByOrNull { it.size.width * it.size.height }
			?: throw AssertionError("nothing clickable around \"$text\"")
		node.config[SemanticsActions.OnClick].action?.invoke()
		Screen.idle()
	}

	/**
	 * MainNavHost with its default start, the VPN dashboard, in [main] with main's own callbacks,
	 * as MainActivity hosts it when CONTENT_BLOCKING_ONLY is off (this build's constant is on);
	 * [onState] gets its navigation state.
	 */
	fun hostVpnDashboard(main: MainActivity, onState: (MainDestinationState) -> Unit = {}) {
		@Suppress("UNCHECKED_CAST")
		val callbacks = listOf(
			"shareApp", "navigateToLogin", "navigateToCreateAccount", "sendDiagnostics", "navigateToHttps",
			"startServiceStatusAction", "navigateToWelcomeActivity", "navigateToPayWall"
		).associateWith { name ->
			MainActivity::class.java.getDeclaredField(name).also { it.isAccessible = true }.get(main) as () -> Unit
		}
		val models = ViewModelProvider(main)
		main.setContent {
			AdBlockerTheme {
				MainNavHost(
					windowInfo = rememberWindowInfo(),
					destinationState = rememberMainDestination().also(onState),
					startDestination = null,
					dashboardViewModel = models[DashboardViewModel::class.java],
					mainViewModel = models[MainViewModel::class.java],
					shareApp = callbacks.getValue("shareApp"),
					shareViaWeb = callbacks.getValue("shareApp"),
					navigateToLogin = callbacks.getValue("navigateToLogin"),
					navigateToCreateAccount = callbacks.getValue("navigateToCreateAccount"),
					sendDiagnostics = callbacks.getValue("sendDiagnostics"),
					navigateToHttps = callbacks.getValue("navigateToHttps"),
					startServiceStatusAction = callbacks.getValue("startServiceStatusAction"),
					navigateToWelcomeActivity = callbacks.getValue("navigateToWelcomeActivity"),
					navigateToPayWall = callbacks.getValue("navigateToPayWall")
				)
			}
		}
		Screen.idle(100)
	}
}
