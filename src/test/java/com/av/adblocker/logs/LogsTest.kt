/*
 * Logs a warning and waits for it to appear in the files under filesDir/logs, then checks that the
 * version line logged at start is there too.
 */
package com.av.adblocker.logs

import android.util.Log
import com.av.adblocker.testing.Accounts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogsTest {

	@Test
	fun linesTheAppLogsAreWrittenUnderFilesDirLogs() {
		Log.w("LogsTest", "a line logged after start")
		// Joins the text of every file in the logs folder; listFiles() is null-asserted, so a
		// missing folder fails the test.
		fun logs() = File(RuntimeEnvironment.getApplication().filesDir, "logs").listFiles()!!.joinToString("\n") { it.readText() }
		// logcat copies the lines in its own time
		Accounts.waitUntil("the logged line") { logs().contains("a line logged after start") }
		assertTrue(logs().contains("1.3.7(64)"))  // the version line App.onCreate logs
	}
}
