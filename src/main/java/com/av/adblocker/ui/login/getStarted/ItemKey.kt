/*
 * Builds a lazy list key for an index by passing that index and its browser to the key function.
 */
package com.av.adblocker.ui.login.getStarted

import com.av.adblocker.utils.CustomTabBrowser

internal class ItemKey(
    private val key: (Int, CustomTabBrowser) -> Any,
    private val items: List<CustomTabBrowser>,
) {
    operator fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
