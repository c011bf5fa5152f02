/*
 * Message carrying two URL strings, one for search and one for suggestions.
 */
package com.ts.sscore.messages

data class BrowserDetailsRecieved(
        val searchUrl    : String,
        val suggestionUrl: String
)
