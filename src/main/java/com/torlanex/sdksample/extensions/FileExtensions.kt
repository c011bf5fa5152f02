/*
 * Resolves a file name for a Uri. For file and raw schemes it returns the Uri path. For the
 * content scheme it asks the ContentResolver for the DISPLAY_NAME column. Any other or missing
 * scheme gives null.
 */
package com.torlanex.sdksample.extensions

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val LOG: Logger = LoggerFactory.getLogger("extensions.file")

private const val SCHEME_TYPE_CONTENT = "content"
private const val SCHEME_TYPE_FILE = "file"
private const val SCHEME_TYPE_RAW = "raw"

fun Context.getFileName(uri: Uri): String? {
    return when {
        // A null scheme makes these equals checks false, so it falls through to null.
        uri.scheme.equals(SCHEME_TYPE_FILE, ignoreCase = true) ||
                uri.scheme.equals(SCHEME_TYPE_RAW, ignoreCase = true) -> uri.path

        uri.scheme.equals(SCHEME_TYPE_CONTENT, ignoreCase = true) -> {
            try {
                val columns = arrayOf(OpenableColumns.DISPLAY_NAME)
                // The query can return a null cursor, or a cursor with no rows; both end at the
                // trailing null.
                val cursor = contentResolver.query(uri, columns, null, null, null)
                // use closes the cursor even on the early return from inside the block.
                cursor?.use { c ->
                    val columnIndex = c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                    if (c.moveToFirst()) {
                        return c.getString(columnIndex)
                    }
                }
            } catch (e: Exception) {
                // Failures such as a missing column from getColumnIndexOrThrow are logged and the
                // result becomes null.
                LOG.error("Error while getting fileName ", e)
            }
            null
        }

        else -> null
    }
}
