/*
 * Opens the desktop screen from settings with an unpaid sign-in, then checks the download-link
 * form and the browser help rows. Sent links are read from the server's outbox, keeping only
 * entries that start with install-link:. A valid address must appear there, and an invalid one
 * must leave the outbox as it was. Each browser row is scrolled into view before it is tapped and
 * must open the same help article.
 */
package com.av.adblocker.desktop

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import com.av.adblocker.MainActivity
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Stub
import com.av.adblocker.testing.Users
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DesktopLinkTest {

	private fun openDesktopScreen(): MainActivity {
		Users.signIn(paid = false)
		val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
		Screen.click(main, "Setting image")
		Screen.click(main, "AiBlock Desktop")
		assertTrue(Screen.texts(main).contains("Send a Download Link"))
		return main
	}

	private fun installLinks() = Stub.server.outbox().filter { it.startsWith("install-link:") }

	@Test
	fun downloadLinkGoesToTheAddressAndTheSnackbarSaysSo() {
		val main = openDesktopScreen()
		Screen.click(main, "Send a Download Link")
		Screen.type(main, "", "desk-friend@mail.example")
		Screen.click(main, "Send")
		// Waits for the snackbar, since sending completes after the click returns; the outbox is
		// checked only afterwards.
		Users.until("snackbar") { Screen.texts(main).contains("Email sent to desk-friend@mail.example") }
		assertTrue(installLinks().contains("install-link:desk-friend@mail.example"))
	}

	@Test
	fun invalidAddressIsNotSent() {
		val main = openDesktopScreen()
		val before = installLinks()
		Screen.click(main, "Send a Download Link")
		Screen.type(main, "", "desk-friend@")
		Screen.click(main, "Send")
		// The form is still open with its prompt, and the outbox is unchanged.
		assertTrue(Screen.texts(main).contains("Send the download link to this email:"))
		assertEquals(before, installLinks())
	}

	@Test
	fun browserRowsOpenTheHelpArticle() {
		val main = openDesktopScreen()
		for ((row, browser) in listOf("Google Chrome", "Microsoft Edge", "Mozilla Firefox", "Safari").withIndex()) {
			// The list is looked up again for each row and scrolled to that row's index, so rows
			// below the visible area can be tapped.
			val list = Screen.nodes(main).first { it.config.contains(SemanticsActions.ScrollToIndex) }
			list.config[SemanticsActions.ScrollToIndex].action!!.invoke(row)
			Screen.click(main, browser)
			// Takes the last ACTION_VIEW among all started activities, skipping any other starts.
			// The browser name is the assertion message, so a failure names the row.
			val opened = generateSequence { shadowOf(main).nextStartedActivity }.last { it.action == Intent.ACTION_VIEW }
			assertEquals(browser, "https://support.example/article/111/installing-first-time-setup#windows_5x-tab", opened.dataString)
		}
	}
}
