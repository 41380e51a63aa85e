package com.zoho.cloudspend.widget

/**
 * Pairs a WidgetType with two Int values for its title and description.
 */
internal data class TypeOption(val type: WidgetType, val title: Int, val description: Int)
