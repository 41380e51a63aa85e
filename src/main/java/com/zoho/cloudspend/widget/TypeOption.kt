package com.zoho.cloudspend.widget

/**
 * Pairs a WidgetType with two Int values for its title and description.
 * title and description are string resource ids, resolved with stringResource at draw time.
 */
internal data class TypeOption(val type: WidgetType, val title: Int, val description: Int)
