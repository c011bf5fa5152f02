package com.quavero.utilizr

import android.os.SystemClock
import android.text.Editable
import android.view.View
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val UI_LOCK_MS = 500L
private var uiLockedUntil = 0L

/**
 * A click runs [action] and locks the UI for a moment: clicks on any view set up this way are
 * ignored until the lock ends, so a double tap does not run two actions.
 */
fun View.setOnClickListenerWithUiLock(action: () -> Unit) {
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now < uiLockedUntil) return@setOnClickListener
        uiLockedUntil = now + UI_LOCK_MS
        action()
    }
}

fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)

/** Formats the date with a SimpleDateFormat pattern, e.g. "dd/MM/yyyy". */
fun Date.toString(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)
