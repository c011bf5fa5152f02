package com.av.adblocker

import android.util.Log
import java.io.File
import java.util.Date
import java.util.TimerTask

/**
 * Run by App's logs timer (at start, then every 2 hours): deletes the log files under
 * filesDir/logs, where LogcatLogger writes, that have not changed for LOG_KEEP_DAYS days, so the
 * folder the diagnostics send stays small.
 */
class LogsTimerTask : TimerTask() {

    override fun run() {
        val oldest = Date().time - LOG_KEEP_DAYS * 24 * 60 * 60 * 1000L
        val files = File(App.instance.filesDir, "logs").listFiles() ?: return
        for (file in files) {
            if (file.isFile && file.lastModified() < oldest && !file.delete()) {
                Log.d("LogsTimerTask", "Could not delete ${file.name}")
            }
        }
    }

    companion object {
        const val LOG_KEEP_DAYS = 7
    }
}
