/*
 * Context helpers that show a short toast and post a block to the main looper.
 */
package com.torlanex.sdksample

import android.content.Context
import android.os.Handler
import android.widget.Toast

fun Context.showShortToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Context.onUi(block: (Context) -> Unit) = Handler(mainLooper).post { block(this) }
