/*
 * Turns an index into a key by passing the index and its item to the key function.
 */
package com.av.adblocker.ui.whitelist

public class IndexedItemKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
