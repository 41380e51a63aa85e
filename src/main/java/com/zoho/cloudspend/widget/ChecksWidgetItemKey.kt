package com.zoho.cloudspend.widget

/**
 * Stable item id for a row: the hash of its checksId combined with [WidgetRow.secondaryId].
 */
class ChecksWidgetItemKey(private val items: List<WidgetRow>) : (Int) -> Long {
    /**
     * The key depends only on the row's two ids, so it stays the same when rows reorder.
     */
    override fun invoke(index: Int): Long =
        (items[index].checksId + items[index].secondaryId).hashCode().toLong()
}
