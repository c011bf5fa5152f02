/*
 * Turns a key function of index and browser into a key lookup by index alone.
 */
package com.av.adblocker.ui.youtubeplayerwithnoads

import com.av.adblocker.utils.CustomTabBrowser

class ItemKeyLambda(
    private val key: (index: Int, item: CustomTabBrowser) -> Any,
    private val items: List<CustomTabBrowser>
) :
    (Int) -> Any {

    override fun invoke(index: Int) = key(index, items[index])
}
