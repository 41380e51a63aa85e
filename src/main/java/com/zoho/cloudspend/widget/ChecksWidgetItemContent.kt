package com.zoho.cloudspend.widget

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.action.Action
import androidx.glance.appwidget.lazy.LazyItemScope

/** Lazy-list item content: the row at [index], opening [openList] on tap. */
class ChecksWidgetItemContent(
    private val items: List<WidgetRow>,
    private val openList: Action,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every row gets the same openList action, and no per-row data is attached to the tap.
        RowItem(items[index], tap(GlanceModifier, openList))
    }
}
