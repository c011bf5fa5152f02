package com.av.adblocker.filters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import com.av.adblocker.App
import com.av.adblocker.MainActivity
import com.av.adblocker.canUseAdblock
import com.av.adblocker.testing.Accounts
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Stub
import com.ts.sscore.ApiRequests
import com.ts.sscore.GetPlanRequest
import com.ts.sscore.GetPlanResponse
import com.ts.sscore.UserAccount
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The filter and allow-list screens as the user reaches them, and the account to use them with. */
object Ui {
	const val ACTION_UPDATE = "com.samsung.android.sbrowser.contentBlocker.ACTION_UPDATE"

	val app get() = App.instance
	val filtersTxt get() = File(app.filesDir, "filters.txt")

	/** A filter list as the stub server serves it. */
	fun served(id: Int): List<String> = File("stubs/server/filters/$id.txt").readLines()

	/** The browser updates the app has broadcast so far. */
	fun updates() = shadowOf(app).broadcastIntents.filter { it.action == ACTION_UPDATE }

	/**
	 * Waits for the list the app writes as it starts (no one is signed in then), forgets its
	 * broadcasts, then signs in a new account; a paid one has its plan fetched again as the app does.
	 */
	fun signIn(paid: Boolean): String {
		Accounts.waitUntil("the list written at start") { updates().size == 4 }
		shadowOf(app).clearBroadcastIntents()
		val email = Accounts.signIn(Accounts.unique("filters"))
		if (paid) {
			Accounts.setPaid(email, true)
			ApiRequests.instance.makeRequest(GetPlanRequest(), GetPlanResponse::class.java, {}, {})
			Accounts.waitUntil("paid plan") { canUseAdblock(UserAccount) }
		}
		return email
	}

	/** MainActivity as the app opens it after login, then settings and the taps on [path]. */
	fun main(vararg path: String): MainActivity {
		val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
		tap(main, "Setting image")
		path.forEach { tap(main, it) }
		return main
	}

	/** Taps what shows [text], then lets the screen settle. */
	fun tap(activity: Activity, text: String) {
		Screen.click(activity, text)
		settle(activity)
	}

	/**
	 * Runs a second of frames and animations, then lays the screen out: nothing draws here, so a
	 * change that stays inside a fixed-size part (a lazy list getting a row) is laid out only on request.
	 */
	fun settle(activity: Activity) {
		Screen.idle(1000)
		mutableListOf<ViewRootForTest>().also { roots(activity.window.decorView, it) }.forEach { it.measureAndLayoutForTest() }
		Screen.idle()
	}

	private fun text(node: SemanticsNode) =
		((node.config.getOrNull(SemanticsProperties.Text) ?: emptyList()).map { it.text } +
			listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)).joinToString(" ")

	private fun clickable(node: SemanticsNode) = node.config.getOrNull(SemanticsActions.OnClick) != null

	private fun at(nodes: List<SemanticsNode>, activity: Activity, text: String): Int =
		nodes.indexOfFirst { text(it).contains(text) }.takeIf { it >= 0 }
			?: throw AssertionError("no \"$text\" in ${Screen.texts(activity)}")

	private fun click(activity: Activity, node: SemanticsNode) {
		node.config[SemanticsActions.OnClick].action?.invoke()
		settle(activity)
	}

	/** The switch that follows the first node showing [text]. */
	private fun switchAfter(activity: Activity, text: String): SemanticsNode {
		val nodes = Screen.nodes(activity, merged = true)
		return nodes.drop(at(nodes, activity, text)).first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
	}

	fun isOn(activity: Activity, text: String) =
		switchAfter(activity, text).config[SemanticsProperties.ToggleableState] == ToggleableState.On

	fun toggle(activity: Activity, text: String) = click(activity, switchAfter(activity, text))

	/** Taps the first clickable node after the one showing [text] (a row's icon, a button below a list). */
	fun clickAfter(activity: Activity, text: String) {
		val nodes = Screen.nodes(activity, merged = true)
		click(activity, nodes.drop(at(nodes, activity, text) + 1).first { clickable(it) })
	}

	/** Taps the first clickable node after the [row]th text field (a list row's icon). */
	fun clickAfterField(activity: Activity, row: Int) {
		val nodes = Screen.nodes(activity, merged = true)
		val field = nodes.filter { it.config.getOrNull(SemanticsActions.SetText) != null }[row]
		click(activity, nodes.drop(nodes.indexOf(field) + 1).first { clickable(it) })
	}

	/** Taps the last clickable node before the one showing [text]. */
	fun clickBefore(activity: Activity, text: String) {
		val nodes = Screen.nodes(activity, merged = true)
		click(activity, nodes.take(at(nodes, activity, text)).last { clickable(it) })
	}

	private fun roots(view: View, out: MutableList<ViewRootForTest>) {
		if (view is ViewRootForTest) out.add(view)
		if (view is ViewGroup) for (i in 0 until view.childCount) roots(view.getChildAt(i), out)
	}

	private fun dialogNodes(): List<SemanticsNode> {
		Screen.idle()
		val found = mutableListOf<ViewRootForTest>()
		roots(ShadowDialog.getLatestDialog().window!!.decorView, found)
		return found.flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
	}

	/** The texts of the dialog shown last. */
	fun dialogTexts() = dialogNodes().map { text(it) }.filter { it.isNotEmpty() }

	/** Taps [text] in the dialog shown last. */
	fun clickInDialog(text: String) {
		dialogNodes().first { clickable(it) && text(it) == text }.config[SemanticsActions.OnClick].action?.invoke()
		Screen.idle(1000)
	}
}
