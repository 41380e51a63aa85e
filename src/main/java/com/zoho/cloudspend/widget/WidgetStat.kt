package com.zoho.cloudspend.widget

/** One stat tile. */
data class WidgetStat(
    val kind: StatKind,
    val count: Int,
    val tone: Tone,
    val label: String = "",
    val primary: Boolean = false,
)
