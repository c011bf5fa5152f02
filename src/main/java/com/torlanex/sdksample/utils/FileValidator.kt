package com.torlanex.sdksample.utils

import java.io.IOException
import java.util.regex.Pattern

object FileValidator {
    private const val INVALID_FILE_NAME = "(invalid)"
    /**
     * The "{}" placeholder is replaced with the expected extension; an optional " (n)" suffix is
     * allowed.
     */
    private const val MIME_TYPE_PATTERN = "^{}( \\(\\d+\\))?"

    /**
     * Android File Manager may add some braces with numbers in the Display Name of a file.
     * We need to validate the file name before saving
     *
     * @param fileName The file name with the extension
     * @param mimeType The normal file extension (json, zip, txt, etc)
     */
    @Throws(IOException::class)
    fun validateFileName(fileName: String?, mimeType: String) {
        if (fileName == null) {
            throw IOException("File name is null")
        }
        // A name without a dot uses the whole name as the extension.
        val ext = fileName.substringAfterLast(".")
        val pattern = MIME_TYPE_PATTERN.replace("{}", mimeType)
        // Example: "rules.json (2)" with "json" passes, and "rules.txt" fails.
        if (fileName.startsWith(INVALID_FILE_NAME) || !Pattern.compile(pattern).matcher(ext).matches()) {
            throw IOException("Invalid file name or mime-type")
        }
    }
}
