package com.av.adblocker.start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Stub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start command (README): starts the app as Android does - the manifest's Application, then the
 * launcher intent - with the account-server stand-in running, follows the activities it opens, and prints
 * the texts of the screen a new user reaches. Where Robolectric can draw, it also saves that screen as PNG.
 */
@RunWith(org.robolectric.RobolectricTestRunner::class)
class AppStart {

	@Test
	fun start() {
		Stub.server
		val app = RuntimeEnvironment.getApplication()
		val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
		var activity: android.app.Activity = Robolectric.buildActivity(
			Class.forName(launcher.component!!.className) as Class<android.app.Activity>, launcher).setup().get()
		println("== " + activity.javaClass.simpleName + ": " + Screen.texts(activity))
		var next: Intent? = null
		for (i in 0 until 100) {
			Screen.idle(100)
			next = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
			if (next != null) break
			Thread.sleep(50)
		}
		if (next != null) {
			activity = Robolectric.buildActivity(
				Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
			Screen.idle(500)
		}
		println("== " + activity.javaClass.simpleName + ": " + Screen.texts(activity))
		try {
			val view = activity.window.decorView
			val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
			view.draw(Canvas(bitmap))
			val png = File("target/start-screen.png")
			png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
			println("== screen saved as " + png.absolutePath)
		} catch (e: Throwable) {
			println("== this machine's Robolectric cannot draw: no PNG (" + e.javaClass.simpleName + ")")
		}
	}
}
