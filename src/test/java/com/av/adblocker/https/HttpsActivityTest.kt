/*
 * Drives HttpsActivity. One test covers generating a CA and saving it through the document picker,
 * and checks that a later run saves the same stored CA. The other covers the install flow: it
 * sends the user to security settings and finishes once the CA is in the user store. The next VPN
 * start then filters HTTPS with that CA. generateAndSave fakes the picker by answering its
 * ACTION_CREATE_DOCUMENT intent with a file URI whose output stream is captured in memory.
 */
package com.av.adblocker.https

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.av.adblocker.App
import com.av.adblocker.testing.Protection
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Stub
import com.av.adblocker.ui.dashboard.ProtectionStatus
import com.av.adblocker.ui.https.HttpsActivity
import com.torlanex.corelibs.proxy.ProxyServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.android.CaStoreStandIn

@RunWith(RobolectricTestRunner::class)
class HttpsActivityTest {

	private val app = RuntimeEnvironment.getApplication() as App

	/** Taps "Generate & Save" and picks a document in the picker; returns the offered name and what was written. */
	private fun generateAndSave(activity: HttpsActivity): Pair<String, ByteArray> {
		Screen.click(activity, "Generate & Save")
		// Takes the intent the tap started for a result, which must be the document picker.
		val picker = shadowOf(activity).nextStartedActivityForResult.intent
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
		val name = picker.getStringExtra(Intent.EXTRA_TITLE)!!
		val document = Uri.fromFile(File(app.cacheDir, name))
		val written = ByteArrayOutputStream()
		// Whatever the activity writes to this URI lands in the in-memory stream.
		shadowOf(app.contentResolver).registerOutputStream(document, written)
		// Answers the picker as a user choosing the document would: RESULT_OK with the URI as
		// data.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(document))
		// Lets the write finish before the captured bytes are read.
		Screen.idle()
		return name to written.toByteArray()
	}

	@Test
	fun generateAndSaveWritesTheCaToThePickedDocumentAndReusesIt() {
		val activity = Robolectric.buildActivity(HttpsActivity::class.java).setup().get()
		val (name, written) = generateAndSave(activity)
		// The offered name must be the prefix, four digits, an underscore, six digits and .crt.
		assertTrue(name, Regex("aiblock_\\d{4}_\\d{6}\\.crt").matches(name))
		// Parsing as X.509 shows the written bytes are a certificate, not just any data.
		val ca = CertificateFactory.getInstance("X.509").generateCertificate(written.inputStream()) as X509Certificate
		assertTrue(ca.subjectX500Principal.name, ca.subjectX500Principal.name.contains("AiBlock Personal CA"))
		// The key pair is kept as PEM text holding both the certificate and its private key.
		val pem = app.getSharedPreferences("preferences", 0).getString("certKeyPair", null)!!
		assertTrue(pem, pem.contains("BEGIN CERTIFICATE") && pem.contains("PRIVATE KEY"))
		assertTrue(Screen.texts(activity).contains("Go to settings"))

		// Another run saves the CA kept in the preferences again.
		val again = Robolectric.buildActivity(HttpsActivity::class.java).setup().get()
		// Equal bytes show the second activity reused the stored CA rather than generating a new
		// one.
		assertArrayEquals(written, generateAndSave(again).second)
	}

	@Test
	fun installScreenSendsToSettingsAndClosesOnceTheCaIsInstalled() {
		Stub.server
		val protection = Protection(app)
		try {
			app.startVpn()
			protection.deliver()
			// false while no CA is installed.
			assertEquals(ProtectionStatus.Started(false), protection.await<ProtectionStatus.Started>())

			val https = Robolectric.buildActivity(HttpsActivity::class.java).setup()
			val ca = generateAndSave(https.get()).second
			Screen.click(https.get(), "Go to settings")
			assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(https.get()).nextStartedActivity.action)

			// Back from the settings without installing: the screen stays, the dashboard amber.
			https.pause().resume()
			assertFalse(https.get().isFinishing)
			// statuses.last() reads the latest status without waiting, so it shows no new status
			// came.
			assertEquals(ProtectionStatus.Started(false), protection.statuses.last())

			CaStoreStandIn.installUserCertificate(ca)
			https.pause().resume()
			// Resuming with the CA installed makes the screen finish itself.
			assertTrue(https.get().isFinishing)

			// The next start filters HTTPS with that CA, and the dashboard turns green.
			app.stopVpn()
			protection.deliver()
			app.startVpn()
			protection.deliver()
			assertEquals(ProtectionStatus.Started(true), protection.await<ProtectionStatus.Started>())
			// The running proxy's root certificate is byte for byte the one the user saved.
			assertArrayEquals(ca, ProxyServer.getRunning().config.httpsFilteringConfig.rootCertificate)
		} finally {
			// Closing in finally releases the protection helper even when an assertion fails.
			protection.close()
		}
	}
}
