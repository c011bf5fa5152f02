package com.av.adblocker.ui.whitelist

public class IndexedItemType(
    private val items: List<Any>
) : (Int) -> Any? {
    // Items carry no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        // Returning null gives every item the same content type.
        return null
    }
}
