package com.zoho.cloudspend.widget

/**
 * One list row of a widget payload.
 */
data class WidgetRow(
    val checksId: String,
    val secondaryId: String,
    val title: String,
    val trailing: String,
    val tone: Tone,
    val arrow: Int,           // ARROW_UP / ARROW_DOWN / ARROW_NONE
    val progress: Float?,     // null = no progress value
    val footLeft: String,
    val footRight: String,
) {
    /**
     * Arrow values are stored as raw ints, and a missing one decodes to 0, which is ARROW_NONE.
     */
    companion object {
        const val ARROW_UP = 1
        const val ARROW_DOWN = -1
        const val ARROW_NONE = 0
    }
}
