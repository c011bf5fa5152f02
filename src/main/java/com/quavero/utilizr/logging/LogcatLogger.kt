package com.quavero.utilizr.logging

import android.util.Log
import org.apache.commons.io.output.TeeOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.PrintStream

/**
 * Keeps the app's log lines in files under one folder (init(dir, name) gives dir/name), so they
 * can be sent with a diagnostics report. On a device logcat writes them, rotating log.txt,
 * log.txt.1, ...; an app reads only its own lines. Where logcat can't run (a JVM host such as
 * Robolectric, whose Log writes to ShadowLog.stream), that stream is pointed at log.txt instead.
 */
object LogcatLogger {
    private const val TAG = "LogcatLogger"
    private const val HOST_LOG = "org.robolectric.shadows.ShadowLog"
    private var folder: File? = null

    fun init(dir: String, name: String) {
        folder = File(dir, name)
    }

    fun start() {
        val dir = folder ?: return
        dir.mkdirs()
        val file = File(dir, "log.txt")
        try {
            val hostLog = try {
                Class.forName(HOST_LOG).getField("stream")
            } catch (e: ClassNotFoundException) {
                null
            }
            if (hostLog == null) {
                Runtime.getRuntime().exec(
                    arrayOf("logcat", "-v", "time", "-f", file.absolutePath, "-r", "512", "-n", "4")
                )
            } else {
                val previous = hostLog.get(null) as PrintStream?
                val out: OutputStream = FileOutputStream(file, true)
                hostLog.set(null, PrintStream(if (previous == null) out else TeeOutputStream(out, previous), true))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Couldn't start logging to $file", e)
        }
    }
}
