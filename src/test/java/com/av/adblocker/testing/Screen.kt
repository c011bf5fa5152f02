package com.av.adblocker.testing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** Reads and drives the Compose screens of an activity through their semantics tree. */
object Screen {

	fun idle(millis: Long = 0) {
		val looper = shadowOf(Looper.getMainLooper())
		if (millis > 0) looper.idleFor(millis, TimeUnit.MILLISECONDS) else looper.idle()
	}

	private fun roots(view: View, out: MutableList<ViewRootForTest>) {
		if (view is ViewRootForTest) out.add(view)
		if (view is ViewGroup) for (i in 0 until view.childCount) roots(view.getChildAt(i), out)
	}

	fun nodes(activity: Activity, merged: Boolean = false): List<SemanticsNode> {
		idle()
		val found = mutableListOf<ViewRootForTest>()
		// Shown (Compose) dialogs first: they lie over the activity.
		ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { roots(it.window!!.decorView, found) }
		roots(activity.window.decorView, found)
		return found.flatMap { it.semanticsOwner.getAllSemanticsNodes(merged) }
	}

	private fun textOf(node: SemanticsNode): List<String> =
		(node.config.getOrNull(SemanticsProperties.Text) ?: emptyList()).map { it.text } +
			listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
			(node.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

	/** Every text, editable text and content description on the screen, in tree order. */
	fun texts(activity: Activity): List<String> = nodes(activity).flatMap { textOf(it) }

	/** Clicks the clickable node whose merged text contains [text]. */
	fun click(activity: Activity, text: String) {
		val node = nodes(activity, merged = true).firstOrNull { n ->
			n.config.getOrNull(SemanticsActions.OnClick) != null && textOf(n).any { it.contains(text) }
		} ?: throw AssertionError("nothing clickable shows \"$text\" in ${texts(activity)}")
		node.config[SemanticsActions.OnClick].action?.invoke()
		idle()
	}

	/** Types [value] into the text field whose label or text contains [label]. */
	fun type(activity: Activity, label: String, value: String) {
		val node = nodes(activity, merged = true).firstOrNull { n ->
			n.config.getOrNull(SemanticsActions.SetText) != null && textOf(n).any { it.contains(label) }
		} ?: throw AssertionError("no text field \"$label\" in ${texts(activity)}")
		node.config[SemanticsActions.SetText].action?.invoke(androidx.compose.ui.text.AnnotatedString(value))
		idle()
	}
}
