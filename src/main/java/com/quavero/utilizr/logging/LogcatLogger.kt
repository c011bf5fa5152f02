package com.quavero.utilizr.logging

import android.util.Log
import java.io.File

/**
 * Keeps the app's log lines in files under one folder (init(dir, name) gives dir/name), so they
 * can be sent with a diagnostics report. logcat writes them, rotating log.txt, log.txt.1, ...;
 * an app reads only its own lines.
 */
object LogcatLogger {
    private const val TAG = "LogcatLogger"
    private var folder: File? = null

    fun init(dir: String, name: String) {
        folder = File(dir, name)
    }

    fun start() {
        val dir = folder ?: return
        dir.mkdirs()
        val file = File(dir, "log.txt")
        try {
            Runtime.getRuntime().exec(
                arrayOf("logcat", "-v", "time", "-f", file.absolutePath, "-r", "512", "-n", "4")
            )
        } catch (e: Exception) {
            Log.e(TAG, "Couldn't start logging to $file", e)
        }
    }
}
