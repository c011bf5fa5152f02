package com.av.adblocker.sscore

import com.av.adblocker.loadables.MySettings
import com.av.adblocker.testing.Accounts
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Stub
import com.google.gson.JsonObject
import com.quavero.utilizr.eventBus.RxBus
import com.ts.sscore.AddDeviceTokenRequest
import com.ts.sscore.AddDeviceTokenResponse
import com.ts.sscore.ApiCredentials
import com.ts.sscore.ApiRequests
import com.ts.sscore.ApiRequestsApiErrorEvent
import com.ts.sscore.AuthRequest
import com.ts.sscore.AuthResponse
import com.ts.sscore.CreateAccountRequest
import com.ts.sscore.CreateAccountResponse
import com.ts.sscore.GetUserRequest
import com.ts.sscore.GetUserResponse
import com.ts.sscore.IProtectedRequest
import com.ts.sscore.messages.LogoutMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer
import java.security.MessageDigest

/** ApiRequests' signed requests against the stub server, and what it makes of a refusal. */
@RunWith(RobolectricTestRunner::class)
class ApiRequestsTest {
	private val server = Stub.server

	/** Sends [req] as the app does; the error text, or null on success. */
	private fun <T> send(req: IProtectedRequest<T>, type: Class<*>): String? {
		var outcome: String? = null
		var done = false
		ApiRequests.instance.makeRequest(req, type, { done = true }, { outcome = it; done = true })
		val deadline = System.currentTimeMillis() + 10_000
		while (!done && System.currentTimeMillis() < deadline) {
			Thread.sleep(20)
			Screen.idle(50)
		}
		assertTrue("no answer", done)
		return outcome
	}

	private fun signIn(): String {
		val email = "api-${System.nanoTime()}@test.example"
		server.addAccount(email, "pw")
		ApiRequests.instance.email = email
		assertEquals(null, send(AuthRequest("pw"), AuthResponse::class.java))
		return email
	}

	/** An App Center event's properties, by name. */
	private fun properties(log: JsonObject): Map<String, String> =
		log.getAsJsonArray("typedProperties")?.associate { p -> p.asJsonObject.let { it["name"].asString to it["value"].asString } } ?: emptyMap()

	/** How many "API Error" events with these properties App Center has posted to the server. */
	private fun apiErrorEvents(expected: Map<String, String>) = server.appCenterLogs()
		.count { it["type"]?.asString == "event" && it["name"]?.asString == "API Error" && properties(it) == expected }

	private fun sha256(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

	@Test
	fun requestsAreSignedOverTokenEndpointBodyAndTime() {
		val email = signIn()
		val token = ApiCredentials.encryptedToken
		val body = "{\"deviceToken\":\"device-1\"}"
		assertEquals(sha256("$token:/v1/push/device-token:$body:1700000000"), ApiRequests.instance.generateMac(body, "push/device-token", 1700000000))
		assertEquals(sha256("$token:/v1/user?fresh=0::1700000000"), ApiRequests.instance.generateMac("{}", "user?fresh=0", 1700000000))

		// The server checks the signature of a POST body and of a GET with a query
		assertEquals(null, send(AddDeviceTokenRequest("device-1"), AddDeviceTokenResponse::class.java))
		assertEquals(listOf("device-1"), server.deviceTokens(email))
		assertEquals(null, send(GetUserRequest(), GetUserResponse::class.java))
		assertTrue(server.requests().contains("/v1/user?fresh=0"))
	}

	@Test
	fun refusalsReachTheCallerAndTheBus() {
		val events = mutableListOf<Any>()
		val sub = RxBus.publisher.subscribe { if (it is LogoutMessage || it is ApiRequestsApiErrorEvent) synchronized(events) { events.add(it) } }
		try {
			// An error body: its message, published as an API error; no logout
			val taken = signIn()
			val apiError = mapOf("Request Url" to ApiRequests.serviceUrl + "user", "Error Message" to "This email address is already registered")
			val earlier = apiErrorEvents(apiError)  // the login screen's tests make the same one
			assertEquals("This email address is already registered",
				send(CreateAccountRequest("n", taken, "pw2", "c", "en", false), CreateAccountResponse::class.java))
			assertEquals(listOf(ApiRequestsApiErrorEvent(ApiRequests.serviceUrl + "user", "This email address is already registered")), events.toList())
			assertTrue(MySettings.isLoggedIn())
			// App tracks it as App Center's "API Error" event, which reaches App Center's address (the server)
			Accounts.waitUntil("the API Error event at the server") { apiErrorEvents(apiError) > earlier }

			// A 401 (the session ended on the server): its message, and the app logs out
			server.revokeTokens(taken)
			events.clear()
			assertEquals("Invalid or expired session", send(GetUserRequest(), GetUserResponse::class.java))
			assertTrue(events.any { it is LogoutMessage })
			assertEquals("", ApiCredentials.encryptedToken)

			// No server at the address: the connection message, not an API error
			val gone = StubServer.start(0).let { val port = it.port(); it.stop(); port }
			val url = ApiRequests.serviceUrl
			ApiRequests.serviceUrl = "http://127.0.0.1:$gone/v1/"
			events.clear()
			try {
				assertEquals("Error connecting to server. Please check your internet connection and try again",
					send(GetUserRequest(), GetUserResponse::class.java))
			} finally {
				ApiRequests.serviceUrl = url
			}
			assertEquals(emptyList<Any>(), events.toList())
		} finally {
			sub.dispose()
		}
	}
}
