package com.zoho.cloudspend.screen

class IndexedItemKeyFunction(private val key: Function2<Int, Any?, Any>, private val items: Array<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // The key receives both the index and its item, and an index outside items throws.
        return key.invoke(index, items[index])
    }
}
