package com.zoho.cloudspend.screen

class IndexedItemFunction(private val items: Array<Any?>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        // The item is read, but no content type is given
        items[it]
        // Null is returned for every index.
        return null
    }
}
