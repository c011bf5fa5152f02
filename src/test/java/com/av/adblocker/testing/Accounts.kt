package com.av.adblocker.testing

import com.av.adblocker.loadables.MySettings
import com.ts.sscore.ApiRequests
import com.ts.sscore.AuthRequest
import com.ts.sscore.AuthResponse
import java.util.concurrent.TimeUnit

/** Accounts on the stub server, signed in through the app's own login request (as LoginViewModel sends it). */
object Accounts {
	const val PASSWORD = "pass-1234"

	fun unique(name: String, domain: String = "mail.example") = "$name-${System.nanoTime()}@$domain"

	fun signIn(email: String = unique("user"), paid: Boolean = false): String {
		Stub.server.addAccount(email, PASSWORD)
		if (paid) setPaid(email, true)
		ApiRequests.instance.email = email
		var answered = false  // the answer's user and plan are stored before the callback runs
		ApiRequests.instance.makeRequest(AuthRequest(PASSWORD), AuthResponse::class.java, { answered = true }, {})
		waitUntil("signed in as $email") { answered && MySettings.isLoggedIn() }
		return email
	}

	/** Makes the account paid for a year from now (or free again) in the stub server's store. */
	fun setPaid(email: String, paid: Boolean) =
		Stub.server.storePlanEnd(email, if (paid) System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365) else 0L)

	/** Runs the main looper (its clock too) until [done] holds, for at most ten seconds. */
	fun waitUntil(what: String, done: () -> Boolean) {
		val deadline = System.currentTimeMillis() + 10_000
		while (!done()) {
			if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting: $what")
			Screen.idle(100)
			Thread.sleep(10)
		}
	}
}
