package com.zoho.cloudspend.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.RowScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.width

/** Skeleton placeholder content lambdas for the Checks widget. */
internal object ChecksWidgetComposableLambdas {

    /** Two stacked skeleton bars separated by an 8dp spacer. */
    internal val CompactSkeletonContent: @Composable ColumnScope.() -> Unit = @Composable {
        SkeletonBar(width = 112.dp, height = 18.dp)
        // Puts an 8dp gap between the title bar and the subtitle bar.
        Spacer(GlanceModifier.height(8.dp))
        SkeletonBar(width = 88.dp, height = 11.dp)
    }

    /** Mini header above a skeleton grid that fills the remaining space. */
    internal val TallSkeletonContent: @Composable ColumnScope.() -> Unit = @Composable {
        SkeletonMiniHeader(true)
        // defaultWeight gives the grid whatever column height is left below the header.
        SkeletonGrid(GlanceModifier.fillMaxWidth().defaultWeight(), 6.dp, null)
    }

    /** Skeleton header row: a wide bar on the left, a short bar pushed to the right. */
    internal val SkeletonHeaderContent: @Composable RowScope.() -> Unit = @Composable {
        SkeletonBar(width = 140.dp, height = 12.dp)
        // This weighted spacer takes up the free width and pushes the 40dp bar to the row's end.
        Spacer(GlanceModifier.defaultWeight())
        SkeletonBar(width = 40.dp, height = 12.dp)
    }

    /** Four equally weighted skeleton tiles, 6dp apart. */
    internal val SkeletonTilesContent: @Composable RowScope.() -> Unit = @Composable {
        repeat(4) { i ->
            if (i > 0) Spacer(GlanceModifier.width(6.dp))
            // Equal weights split the width left after the gaps evenly among the tiles.
            SkeletonTile(GlanceModifier.defaultWeight().fillMaxHeight())
        }
    }

    /** Empty content. */
    internal val EmptyContent: @Composable () -> Unit = @Composable { }
}
