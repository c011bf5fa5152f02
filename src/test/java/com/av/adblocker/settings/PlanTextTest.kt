/*
 * Checks the subtitle of the Settings row with id 3 for each kind of plan. planText writes the
 * plan into the global UserAccount and UserDetails, then reads the row from a freshly built
 * SettingsViewModel, so each call sees only its own values.
 */
package com.av.adblocker.settings

import com.av.adblocker.ui.settings.SettingsViewModel
import com.ts.sscore.TrialResponse
import com.ts.sscore.UserAccount
import com.ts.sscore.UserDetails
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

/** The Subscription Plan row's text for each kind of plan. */
@RunWith(RobolectricTestRunner::class)
class PlanTextTest {

	/**
	 * Milliseconds in a day: 86_400_000.
	 */
	private val day = 24 * 60 * 60 * 1000L
	private fun date(millis: Long) = SimpleDateFormat("dd/MM/yyyy").format(Date(millis))

	private fun planText(planCode: String, expires: Long, trialExpiry: Long? = null): String {
		UserAccount.planCode = planCode
		UserAccount.planName = "Premium"
		UserAccount.planExpires = expires
		UserAccount.status = "active"
		// Without trialExpiry the trials list is null, not empty.
		UserDetails.trials = trialExpiry?.let { listOf(TrialResponse(1, 1, "adblock", Date(it))) }
		return SettingsViewModel().uiState.settings.single { it.id == 3 }.subtitle
	}

	@Test
	fun planTextForFreePaidTrialAndExpiredPlans() {
		val now = Date().time
		assertEquals("Free account", planText("FREE", now + day))
		assertEquals("<b>Premium</b>, expires <b>${date(now + 30 * day)}</b>", planText("ADBLOCK_PREMIUM", now + 30 * day))
		// An expired free plan with a trial ending in five days shows provisional access until the
		// trial's date.
		assertEquals("<b>Provisional access</b>, expires <b>${date(now + 5 * day)}</b>", planText("FREE", now - day, now + 5 * day))
		// Once the trial has also ended, the text falls back to a free account.
		assertEquals("Free account", planText("FREE", now - day, now - day))
		// A past expiry on a paid plan reads "expired" instead of "expires".
		assertEquals("<b>Premium</b>, expired <b>${date(now - day)}</b>", planText("ADBLOCK_PREMIUM", now - day))
	}
}
