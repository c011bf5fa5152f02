package com.av.adblocker.testing

import org.apache.commons.io.output.TeeOutputStream
import org.robolectric.shadows.ShadowLog
import java.io.FileOutputStream
import java.io.PrintStream

/**
 * The host's log buffer, which the logcat stand-in (stubs/bin/logcat) copies: Robolectric's
 * ShadowLog.stream, written to the file LOGCAT_BUFFER names (pom.xml, emptied once per JVM) and
 * still to the stream robolectric.logging asks for. A new app process starts without the logcat
 * an earlier test's app started: those stand-ins end here.
 */
object LogBuffer {
	private val path: String? = System.getenv("LOGCAT_BUFFER")
	private val file by lazy { FileOutputStream(path!!) }
	private var stream: PrintStream? = null

	fun reset() {
		val path = path ?: return
		ProcessHandle.current().children()
			.filter { it.info().arguments().map { args -> path in args }.orElse(false) }
			.forEach { it.destroy() }
		if (stream != null && ShadowLog.stream === stream) return
		ShadowLog.setupLogging()  // Robolectric sets robolectric.logging's stream only where none is set yet
		val previous = ShadowLog.stream
		stream = PrintStream(if (previous == null) file else TeeOutputStream(file, previous), true)
		ShadowLog.stream = stream
	}
}
