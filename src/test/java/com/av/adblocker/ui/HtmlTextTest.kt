/*
 * Checks that HtmlText keeps an HTML anchor's link while also linking a bare web address, and that
 * HtmlAgreementText gets a visible text colour. Each case composes the text in a fresh
 * ComponentActivity under MaterialTheme. It then inspects the first TextView under the window's
 * decor view.
 */
package com.av.adblocker.ui

import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.av.adblocker.testing.Screen
import com.av.adblocker.ui.compose.component.common.HtmlAgreementText
import com.av.adblocker.ui.compose.component.common.HtmlText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The HTML texts of the Compose screens, shown in the theme's text style. */
@RunWith(RobolectricTestRunner::class)
class HtmlTextTest {

	private fun shown(content: @Composable () -> Unit): TextView {
		val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
		activity.setContent { MaterialTheme(content = content) }
		Screen.idle()
		// Depth-first search; the !! below fails the test if the composable made no TextView.
		fun find(view: View): TextView? = view as? TextView ?: (view as? ViewGroup)?.let { group ->
			(0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
		return find(activity.window.decorView)!!
	}

	@Test
	fun anchorsKeepTheirLinksBesideTheFoundAddresses() {
		val text = shown { HtmlText("Read the <a href='https://terms.example/t'>Terms</a> at www.aiblock.example.com") }.text as Spanned
		// Sorted so the check does not depend on span order.
		val links = text.getSpans(0, text.length, URLSpan::class.java).map { it.url }.sorted()
		assertEquals(listOf("http://www.aiblock.example.com", "https://terms.example/t"), links)
	}

	@Test
	fun agreementTextWithoutItsOwnColourIsVisible() {
		// A colour int of 0 is fully transparent.
		assertNotEquals(0, shown { HtmlAgreementText(html = "I agree to the <a href='link_1'>EULA</a>") }.currentTextColor)
	}
}
