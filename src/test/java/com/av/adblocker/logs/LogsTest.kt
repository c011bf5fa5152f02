package com.av.adblocker.logs

import android.util.Log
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
		val logs = File(RuntimeEnvironment.getApplication().filesDir, "logs").listFiles()!!.joinToString("\n") { it.readText() }
		assertTrue(logs.contains("1.3.7(64)"))  // the version line App.onCreate logs
		assertTrue(logs.contains("a line logged after start"))
	}
}
