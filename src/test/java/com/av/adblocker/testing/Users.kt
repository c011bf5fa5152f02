package com.av.adblocker.testing

import com.av.adblocker.App
import com.av.adblocker.loadables.MySettings
import com.ts.sscore.ApiRequests
import com.ts.sscore.AuthRequest
import com.ts.sscore.AuthResponse

/**
 * New stub accounts (paid ones made paid before they sign in), signed in as LoginViewModel signs
 * in: the auth request, then App's initial requests (auto-login token, server variables).
 */
object Users {
	fun signIn(paid: Boolean): String {
		val email = "user-${System.nanoTime()}@mail.example"
		Stub.server.addAccount(email, "pass-1234")
		if (paid) Stub.server.setPaid(email, true)
		ApiRequests.instance.email = email
		var error: String? = null
		ApiRequests.instance.makeRequest(AuthRequest("pass-1234"), AuthResponse::class.java, { App.initialApiRequests() }, { error = it })
		until("signed in as $email") { error?.let { throw AssertionError(it) }; MySettings.goToTrustPilotIfRat4Plus.isNotEmpty() }
		return email
	}

	/** Idles the main looper (its clock too) until [done] holds, for at most ten seconds. */
	fun until(what: String, done: () -> Boolean) {
		val deadline = System.currentTimeMillis() + 10_000
		while (!done()) {
			if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: $what")
			Screen.idle(100)
			Thread.sleep(10)
		}
	}
}
