package com.av.adblocker.testing

import stubs.server.StubServer
import java.net.URI
import javax.net.ssl.HttpsURLConnection

/** The account-server stand-in the tests talk to, on the port that the vendor.server setting names. */
object Stub {
	val server: StubServer by lazy {
		// App Center reaches the server over HTTPS: this JVM's HTTPS clients trust the server's certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.trustingSocketFactory())
		StubServer.start(URI(System.getProperty("vendor.server")).port)
	}
}
