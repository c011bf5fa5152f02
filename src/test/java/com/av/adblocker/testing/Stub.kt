package com.av.adblocker.testing

import stubs.server.StubServer
import java.net.URI

/** The account-server stand-in the tests talk to, on the port that the vendor.server setting names. */
object Stub {
	val server: StubServer by lazy { StubServer.start(URI(System.getProperty("vendor.server")).port) }
}
