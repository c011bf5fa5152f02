/*
 * Tests the rating dialog that MainActivity shows when started with SHOW_RATINGS_DIALOG. Send
 * Rating needs a star, and the number of stars picks the page that opens. openRatingDialog
 * launches MainActivity as the rating notification does and checks for the title. rate clicks a
 * star and Send, then returns the last page handed to the browser. Two or three stars open the
 * help page with the login token. Four stars open the store's rating page for this app id. Five
 * stars with goToTrustPilotIfRat4Plus set to "true" open the feedback page with the rating and the
 * token.
 */
package com.av.adblocker.rating

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import com.av.adblocker.BuildConfig
import com.av.adblocker.MainActivity
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Users
import com.av.adblocker.ui.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RatingDialogTest {

	private val app = RuntimeEnvironment.getApplication()
	/**
	 * Matched exactly, including the space before the question mark.
	 */
	private val title = "How Would You Rate us ?"

	/** MainActivity as the rating notification opens it. */
	private fun openRatingDialog(): MainActivity {
		val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.SHOW_RATINGS_DIALOG, true)
		val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
		assertTrue(Screen.texts(main).contains(title))
		return main
	}

	/** The page the browser was last asked to open, if any. */
	private fun browserPage(main: MainActivity): String? =
		generateSequence { shadowOf(main).nextStartedActivity }.lastOrNull { it.action == Intent.ACTION_VIEW }?.dataString

	private fun rate(main: MainActivity, stars: Int): String? {
		Screen.click(main, "Star $stars")
		Screen.click(main, "Send Rating")
		return browserPage(main)
	}

	@Test
	fun lowRatingOpensHelpPageWithLoginTokenAndThePromptDoesNotReturn() {
		Users.signIn(paid = true)
		val main = openRatingDialog()
		// Keyed to the activity, so this is the same view model the dialog uses.
		val mainViewModel = ViewModelProvider(main)[MainViewModel::class.java]
		assertTrue(mainViewModel.ratingDialogShouldBeShown())

		val token = MySettings.autoLoginToken
		assertTrue(token.isNotEmpty())
		assertEquals("https://help.aiblock.example.com/?logintoken=$token", rate(main, 2))
		assertFalse(Screen.texts(main).contains(title))
		// After one rating, the dialog is gone and the view model no longer asks for it.
		assertFalse(mainViewModel.ratingDialogShouldBeShown())
	}

	@Test
	fun sendNeedsAStarAndHighRatingsGoToTheStoreOrTheFeedbackPage() {
		Users.signIn(paid = false)
		val token = MySettings.autoLoginToken
		var main = openRatingDialog()
		Screen.click(main, "Send Rating")
		// Without a star nothing opens and the dialog stays up.
		assertNull(browserPage(main))
		assertTrue(Screen.texts(main).contains(title))
		assertEquals("https://help.aiblock.example.com/?logintoken=$token", rate(main, 3))

		// A new activity for each rating, because a sent rating closes the dialog.
		main = openRatingDialog()
		val store = Uri.parse(rate(main, 4))
		// Clearing the query compares only the page address; appId is checked on its own.
		assertEquals("https://apps.samsung.com/appquery/AppRating.as", store.buildUpon().clearQuery().build().toString())
		assertEquals(BuildConfig.APPLICATION_ID, store.getQueryParameter("appId"))

		// The account server's android_TrustPilotReview variable turns on the feedback page.
		MySettings.goToTrustPilotIfRat4Plus = "true"
		main = openRatingDialog()
		// The feedback URL carries fromExt=false, the rating given (5) and the login token.
		assertEquals("https://my.aiblock.example.com/how-are-we-doing?fromExt=false&rating=5&logintoken=$token", rate(main, 5))
	}
}
