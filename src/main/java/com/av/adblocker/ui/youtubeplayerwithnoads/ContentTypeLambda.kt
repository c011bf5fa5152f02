package com.av.adblocker.ui.youtubeplayerwithnoads

import com.av.adblocker.utils.CustomTabBrowser

class ContentTypeLambda(
    private val items: List<CustomTabBrowser>
) :
    (Int) -> Any? {

    // Items have no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
