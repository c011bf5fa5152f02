package com.av.adblocker.testing

import com.av.adblocker.App
import com.av.adblocker.loadables.MySettings

/**
 * New stub accounts (paid ones made paid before they sign in), signed in as LoginViewModel signs
 * in: the auth request, then App's initial requests (auto-login token, server variables).
 */
object Users {
	fun signIn(paid: Boolean): String {
		val email = Accounts.signIn(paid = paid)
		App.initialApiRequests()
		until("initial requests of $email") { MySettings.goToTrustPilotIfRat4Plus.isNotEmpty() }
		return email
	}

	fun until(what: String, done: () -> Boolean) = Accounts.waitUntil(what, done)
}
