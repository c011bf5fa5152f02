package com.av.adblocker.account

import com.av.adblocker.canUseAdblock
import com.av.adblocker.testing.Accounts
import com.av.adblocker.testing.Stub
import com.av.adblocker.trialDaysRemaining
import com.ts.sscore.ApiRequests
import com.ts.sscore.GetPlanRequest
import com.ts.sscore.GetPlanResponse
import com.ts.sscore.UserAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SubscriptionRuleTest {

	/** The app's plan request; the answer is stored before the callback runs. */
	private fun refreshPlan() {
		var answered = false
		ApiRequests.instance.makeRequest(GetPlanRequest(), GetPlanResponse::class.java, { answered = true }, {})
		Accounts.waitUntil("plan") { answered }
	}

	@Test
	fun freePlanIsRefusedAndAPaidOneFromTheServerIsAllowed() {
		val email = Accounts.signIn()
		assertFalse(canUseAdblock(UserAccount))
		Accounts.setPaid(email, true)
		refreshPlan()
		assertTrue(canUseAdblock(UserAccount))
		assertTrue(UserAccount.canUseAdblock())
		Accounts.setPaid(email, false)
		refreshPlan()
		assertFalse(UserAccount.canUseAdblock())
	}

	private fun allowed(planCode: String, expires: Long, status: String = "active"): Boolean {
		UserAccount.planCode = planCode
		UserAccount.planExpires = expires
		UserAccount.status = status
		return canUseAdblock(UserAccount)
	}

	@Test
	fun expiredStatusMissingEndDateAndTrialBranches() {
		val day = 24 * 60 * 60 * 1000L
		val now = Date().time
		assertTrue(allowed("ADBLOCK_PREMIUM", now + day))
		assertFalse(allowed("ADBLOCK_PREMIUM", now + day, " Expired"))
		assertFalse(allowed("ADBLOCK_PREMIUM", now + day, "suspended"))
		assertFalse(allowed("ADBLOCK_PREMIUM", 0))
		assertFalse(allowed("ADBLOCK_PREMIUM", now - day))
		assertNull(trialDaysRemaining(UserAccount))

		assertTrue(allowed("ADBLOCK_TRIAL", now + 3 * day - 60_000))
		assertEquals(3, trialDaysRemaining(UserAccount))
		assertFalse(allowed("ADBLOCK_TRIAL", now - day))
		assertFalse(allowed("FREE", now + day))
	}
}
