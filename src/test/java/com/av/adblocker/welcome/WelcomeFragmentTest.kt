/*
 * Tests WelcomeFragment hosted in a plain FragmentActivity under Robolectric. host() builds and
 * resumes the activity and adds the fragment under the tag "welcome". welcome() looks the fragment
 * up again by that tag after each lifecycle change, because recreate and restart leave the
 * controller holding other objects. One test recreates the host and then sets the pager to page 1.
 * The other takes the host through pause to resume and then sends GO_NEXT_ANIMATION through
 * LocalBroadcastManager, expecting the pager at item 1.
 */
package com.av.adblocker.welcome

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.av.adblocker.testing.Screen
import com.av.adblocker.ui.welcome.WelcomeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The Fragment form of the welcome pager, hosted as an activity holds it. */
@RunWith(RobolectricTestRunner::class)
class WelcomeFragmentTest {

	private fun host(): ActivityController<FragmentActivity> = Robolectric.buildActivity(FragmentActivity::class.java).setup().also {
		// commitNow adds the fragment synchronously, so findFragmentByTag can already find it when
		// host() returns.
		it.get().supportFragmentManager.beginTransaction().add(android.R.id.content, WelcomeFragment(), "welcome").commitNow()
		Screen.idle()
	}

	private fun welcome(host: ActivityController<FragmentActivity>) =
		host.get().supportFragmentManager.findFragmentByTag("welcome") as WelcomeFragment

	@Test
	fun secondPagePlaysAfterTheScreenIsRecreated() {
		// recreate() returns the same controller, which now holds the new activity, so
		// welcome(host) reads the fragment the recreated activity restored.
		val host = host().recreate()
		Screen.idle()
		welcome(host).myViewPager!!.currentItem = 1
		Screen.idle()
		assertEquals(1, welcome(host).myViewPager!!.currentItem)
	}

	@Test
	fun goNextBroadcastMovesThePagerAfterTheAppWasInTheBackground() {
		val host = host()
		// Runs the activity through the background and back, so the broadcast reaches a fragment
		// that has been stopped and restarted rather than one only freshly resumed.
		host.pause().stop().restart().start().resume()
		LocalBroadcastManager.getInstance(host.get()).sendBroadcast(Intent(WelcomeFragment.GO_NEXT_ANIMATION))
		Screen.idle()
		assertEquals(1, welcome(host).myViewPager!!.currentItem)
	}
}
