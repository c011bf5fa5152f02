package com.av.adblocker.ui.login.getStarted

import com.av.adblocker.utils.CustomTabBrowser

internal class ItemType(
    private val items: List<CustomTabBrowser>,
) {
    // Items share no content type; the lookup only checks the index.
    operator fun invoke(index: Int): Any? {
        // Reading the item makes an out-of-range index throw instead of quietly returning null.
        items[index]
        return null
    }
}
