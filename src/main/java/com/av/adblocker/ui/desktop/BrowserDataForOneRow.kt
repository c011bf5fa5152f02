/*
 * Holds one browser row's icon resource, display name, help-article label and help-article link.
 */
package com.av.adblocker.ui.desktop

data class BrowserDataForOneRow(
    var icon: Int,
    var name: String,
    var helpArticleDescriptionText: String,
    var helpArticleUrl: String
)
