/*
 * Small Context helpers for showing a short toast and running work on the main thread.
 */
package com.av.adblocker.extensions

import android.content.Context
import android.os.Handler
import android.widget.Toast

fun Context.showShortToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Context.onUi(block: (Context) -> Unit): Boolean {
    // Returns whether the block was queued; the block runs later, not before this returns.
    return Handler(mainLooper).post {
        block.invoke(this)
    }
}
