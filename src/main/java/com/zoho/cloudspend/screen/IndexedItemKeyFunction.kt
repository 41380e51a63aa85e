/*
 * Builds an item key by passing the index and its stored item to the key function.
 */
package com.zoho.cloudspend.screen

class IndexedItemKeyFunction(private val key: (Int, Any?) -> Any, private val items: Array<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
