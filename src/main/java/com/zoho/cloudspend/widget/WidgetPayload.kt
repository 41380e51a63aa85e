/*
 * Holds one fetched widget's stats and rows.
 */
package com.zoho.cloudspend.widget

// ---- Payload model ----

data class WidgetPayload(
    val type: WidgetType,
    val stats: List<WidgetStat>,
    val rows: List<WidgetRow>,
    val fetchedAt: Long,
    // Index into the endpoint's list.
    val listIndex: Int = 0,
) {
    /**
     * With no stat flagged primary, this falls back to the second stat, then the first, and is
     * null when stats is empty.
     */
    val primaryStat: WidgetStat? get() = stats.firstOrNull { it.primary } ?: stats.getOrNull(1) ?: stats.firstOrNull()
}
