/*
 * Tests NoAdYoutubeVideoPlayerActivity by sharing text to it. share() builds the activity from a
 * SEND intent made by sendIntent(), which first checks that such an intent resolves to this
 * activity. It keeps the controller in player for a later newIntent and returns an Outcome built
 * from playing() and snackbar(). playing() plays the part of the IFrame page: it finds the
 * WebView's YouTubePlayerBridge, fires API ready and then player ready, and reads the video id
 * from the last javascript load or cue URL. snackbar() reads the Material snackbar's text. The
 * tests cover a paid user, id parsing and the refusal messages for no sign-in or no subscription.
 */
package com.av.adblocker.youtube

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Users
import com.av.adblocker.ui.youtubeplayerwithnoads.NoAdYoutubeVideoPlayerActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class NoAdYoutubeVideoPlayerTest {

	private val app = RuntimeEnvironment.getApplication()

	/** What the player shows after [text] is shared to it: the video id it plays, or the snackbar's message. */
	private class Outcome(val playing: String?, val message: String?)

	private var player: ActivityController<NoAdYoutubeVideoPlayerActivity>? = null

	private fun sendIntent(text: String?): Intent {
		val intent = Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.packageName)
		// A null text leaves EXTRA_TEXT out entirely, the case the invalid-data message is checked
		// against below.
		text?.let { intent.putExtra(Intent.EXTRA_TEXT, it) }
		// Checks that the manifest routes a text/plain SEND in this package to the player, so
		// share() takes the same route as a real share from another app.
		assertEquals(NoAdYoutubeVideoPlayerActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
		return intent
	}

	private fun share(text: String?): Outcome {
		val started = Robolectric.buildActivity(NoAdYoutubeVideoPlayerActivity::class.java, sendIntent(text)).setup()
		// Kept so a test can deliver a further intent to this same running activity.
		player = started
		return Outcome(playing(started.get()), snackbar(started.get().window.decorView))
	}

	private fun <T : View> find(view: View, type: Class<T>, match: (T) -> Boolean = { true }): T? {
		// Depth-first search: the view itself is tested before its children, and the first match
		// in child order wins.
		if (type.isInstance(view) && match(type.cast(view)!!)) return type.cast(view)
		if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type, match)?.let { return it }
		return null
	}

	/**
	 * The player's IFrame page cannot load here, so the test plays its part: the device is online, the
	 * page reports the API and the player ready, and the player is told which video to load.
	 */
	private fun playing(player: NoAdYoutubeVideoPlayerActivity): String? {
		app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
		Screen.idle()
		// Without a WebView or its bridge the player never set up playback, which the Outcome
		// records as nothing playing.
		val page = find(player.window.decorView, WebView::class.java) ?: return null
		val bridge = shadowOf(page).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge? ?: return null
		// API ready is sent before player ready, each followed by idle so the player's response
		// runs before the next step.
		bridge.sendYouTubeIFrameAPIReady()
		Screen.idle()
		bridge.sendReady()
		Screen.idle()
		// Takes the first quoted argument of loadVideo or cueVideo; for example,
		// javascript:loadVideo('aBcDeFgHiJk', 0.0) gives aBcDeFgHiJk, and any other URL, or none,
		// gives null.
		return Regex("javascript:(?:load|cue)Video\\('([^']*)'").find(shadowOf(page).lastLoadedUrl ?: "")?.groupValues?.get(1)
	}

	private fun snackbar(root: View): String? {
		Screen.idle()
		// Matching the snackbar's own text id ignores every other TextView; the result is null
		// when no snackbar shows.
		return find(root, TextView::class.java) { it.id == com.google.android.material.R.id.snackbar_text }?.text?.toString()
	}

	@Test
	fun sharedLinkPlaysItsVideoForAUserWithAccess() {
		Users.signIn(paid = true)
		val shared = share("https://youtu.be/dQw4w9WgXcQ")
		assertEquals("dQw4w9WgXcQ", shared.playing)
		assertNull(shared.message)

		// A further share reaches the running player, which loads the new video.
		player!!.newIntent(sendIntent("https://www.youtube.com/watch?v=aBcDeFgHiJk"))
		Screen.idle()
		val page = find(player!!.get().window.decorView, WebView::class.java)!!
		assertEquals("javascript:loadVideo('aBcDeFgHiJk', 0.0)", shadowOf(page).lastLoadedUrl)
	}

	@Test
	fun videoIdComesFromTheVParameterOrThePathAndMustHave11Characters() {
		Users.signIn(paid = true)
		// The id comes from v despite a trailing t parameter, from the last path segment of a
		// shorts link, and from a youtu.be path that has a query.
		assertEquals("aBcDeFgHiJk", share("https://www.youtube.com/watch?v=aBcDeFgHiJk&t=42s").playing)
		assertEquals("aBcDeFgHiJk", share("https://m.youtube.com/shorts/aBcDeFgHiJk").playing)
		assertEquals("aBcDeFgHiJk", share("https://youtu.be/aBcDeFgHiJk?si=xyz").playing)
		val noId = share("https://www.youtube.com/feed/trending")
		assertNull(noId.playing)
		assertEquals("Invalid Youtube video id received", noId.message)
		val invalid = "Data received for playing YouTube video without ads is invalid"
		// A host other than YouTube's gives the invalid-data message even with a well-formed v
		// parameter, the same as a share with no text.
		assertEquals(invalid, share("https://video.example/watch?v=aBcDeFgHiJk").message)
		assertEquals(invalid, share(null).message)
	}

	@Test
	fun withoutAccessOnlyTheGuideVideoPlays() {
		// No sign-in at all gives the log-on message; a free sign-in gives the subscription
		// message instead.
		assertEquals("To use this feature, please make sure you are logged on to Total Adblock", share("https://youtu.be/aBcDeFgHiJk").message)
		Users.signIn(paid = false)
		val refused = share("https://youtu.be/aBcDeFgHiJk")
		assertNull(refused.playing)
		assertEquals("An active Total Adblock subscription is required to use this feature", refused.message)
		// The guide video's id plays even for the free user who was refused just above.
		assertEquals("vS5spz5b-80", share("https://youtu.be/vS5spz5b-80").playing)
	}
}
