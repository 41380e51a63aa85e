/*
 * Draws the checks home-screen widget with Glance for one type, one status and an optional
 * payload, and picks its layout by comparing LocalSize with the breakpoints below. WidgetContent
 * chooses between a state message, a loading skeleton and PayloadContent. PayloadContent stacks
 * the header, stat tiles, a row section and a shortcut bar as far as the height and width allow.
 * LocalDark picks the light or dark tints read by the surface, tiles, progress bars and shortcut
 * circles. Taps go through tap, which either starts an activity from an intent helper or runs
 * RefreshChecksWidgetAction.
 */
package com.zoho.cloudspend.widget

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.LinearProgressIndicator
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.zoho.cloudspend.R
import com.zoho.cloudspend.navigation.Screen

// Size breakpoints (see ChecksWidget.sizeMode). A *_MAX_* size is the largest that still gets the
// smaller layout; a *_MIN_* size is the smallest that gets the larger one.
internal val CELL = 110.dp
/**
 * Widths up to and including 180dp count as compact. There PayloadContent shows one hero stat, or
 * the two-column stat grid when the widget is also at least 250dp tall.
 */
internal val COMPACT_MAX_WIDTH = 180.dp
internal val THREE_TILE_MIN_WIDTH = 250.dp
/**
 * From 300dp wide the stat row holds every stat. Between 181dp and 299dp it holds only the first
 * three.
 */
internal val FULL_MIN_WIDTH = 300.dp
/**
 * Works together with SHORTCUTS_MIN_HEIGHT: the shortcut bar needs a widget at least 360dp wide
 * and 320dp tall.
 */
internal val WIDE_MIN_WIDTH = 360.dp
/**
 * From 150dp tall the payload header appears and state messages add their description. Below that
 * height, a non-compact loading skeleton uses the two-bar form.
 */
internal val STRIP_HEADER_MIN_HEIGHT = 150.dp
/**
 * This is compared with >=, so a widget exactly 180dp tall already gets the row section under the
 * stats, except in the tall compact layout.
 */
internal val ONE_ROW_MAX_HEIGHT = 180.dp
/**
 * From 250dp tall the row section becomes a scrolling list of all rows. Between 180dp and 249dp it
 * shows only the first row. Example: a 320×200dp widget shows the header, the stats and one row.
 */
internal val TWO_ROWS_MIN_HEIGHT = 250.dp
/**
 * Has the same value as TWO_ROWS_MIN_HEIGHT but is checked only at compact widths, where it
 * switches to the two-column grid.
 */
internal val TALL_FOUR_TILES_MIN_HEIGHT = 250.dp
internal val SHORTCUTS_MIN_HEIGHT = 320.dp

/** Whether the widget draws with its dark palette (set by [ChecksWidget]). */
internal val LocalDark = staticCompositionLocalOf { false }

/** App sections offered at the bottom of a large widget. */
private val shortcuts = listOf(
    Shortcut(Screen.Budget.route, R.drawable.ic_widget_checks, Color(0xFF3B8BEB), Color(0xFFE3F0FD), Color(0xFF1E2E44), R.string.tabview_checks),
    Shortcut(Screen.Reports.route, R.drawable.ic_widget_reports, Color(0xFF2FA36B), Color(0xFFE6F6EC), Color(0xFF1F3A2C), R.string.tabview_reports),
    Shortcut(Screen.Admin.route, R.drawable.ic_widget_admin, Color(0xFFF2A33A), Color(0xFFFEF0E1), Color(0xFF433322), R.string.tabview_admin),
)

/** A tap on [modifier] runs [action], without the host's ripple. */
internal fun tap(modifier: GlanceModifier, action: Action): GlanceModifier =
    modifier.clickable(action, R.drawable.widget_no_ripple)

/**
 * The whole widget for one state. A stored payload is shown whatever the status, with the status
 * in its header; without one each status has its own message and action.
 */
@Composable
internal fun WidgetContent(type: WidgetType, status: WidgetStatus, payload: WidgetPayload?, appWidgetId: Int) {
    val context = LocalContext.current
    // One refresh action is reused by the no-network retry and by the generic error button.
    val refresh = actionRunCallback<RefreshChecksWidgetAction>()
    // The rounded surface drawable is tinted light or dark through LocalDark, then given 16dp
    // corners and 12dp of padding for all content inside.
    Box(
        GlanceModifier.fillMaxSize()
            .background(
                ImageProvider(R.drawable.widget_surface_bg),
                colorFilter = ColorFilter.tint(
                    ColorProvider(if (LocalDark.current) R.color.widget_surface_dark else R.color.widget_surface_light)
                ),
            )
            .cornerRadius(16.dp)
            .padding(12.dp)
    ) {
        // Branch order sets precedence. Being signed out beats any stored payload, and a stored
        // payload beats every remaining status. So an error after an earlier fetch shows the old
        // data with a notice in the header, not an error screen. ERROR, and any status not named
        // here, falls to the generic message with a refresh button.
        when {
            status == WidgetStatus.NOT_LOGGED_IN -> StateMessage(
                R.drawable.ic_widget_signin, R.string.widget_signed_out_title, R.string.widget_signed_out_desc,
                R.string.widget_sign_in_action, actionStartActivity(signInIntent(context)),
            )
            payload != null -> PayloadContent(type, status, payload, appWidgetId)
            // SUCCESS without a payload of this type: the type just changed and the fetch is due.
            status == WidgetStatus.LOADING || status == WidgetStatus.SUCCESS -> LoadingContent()
            // With no network the message offers a retry through the refresh callback.
            status == WidgetStatus.NO_NETWORK -> StateMessage(
                R.drawable.ic_widget_wifi_off, R.string.widget_no_internet_title, R.string.widget_no_internet_desc,
                R.string.widget_retry, refresh,
            )
            // A background restriction opens the intent from backgroundDataSettingsIntent instead
            // of refreshing.
            status == WidgetStatus.BACKGROUND_RESTRICTED -> StateMessage(
                R.drawable.ic_widget_wifi_off, R.string.widget_bg_data_title, R.string.widget_bg_data_desc,
                R.string.widget_open_settings, actionStartActivity(backgroundDataSettingsIntent(context)),
            )
            // The worker retries by itself after a rate limit, so there is no action.
            status == WidgetStatus.RATE_LIMITED -> StateMessage(
                R.drawable.ic_widget_error, R.string.widget_rate_limited_title, R.string.widget_rate_limited_desc,
                null, null,
            )
            else -> StateMessage(
                R.drawable.ic_widget_error, R.string.widget_error_title, R.string.widget_error_desc,
                R.string.widget_refresh, refresh,
            )
        }
    }
}

/** Skeleton of the success layout for the current size. */
@Composable
private fun LoadingContent() {
    // The branches mirror PayloadContent's size tests. Examples: 160×300dp gets the mini header
    // over the grid, 160×120dp gets two centred bars, and 300×200dp gets a header row over four
    // tiles.
    val size = LocalSize.current
    when {
        // This branch must come before the next one, which also matches every compact width.
        size.width <= COMPACT_MAX_WIDTH && size.height >= TALL_FOUR_TILES_MIN_HEIGHT ->
            Column(GlanceModifier.fillMaxSize(), content = ChecksWidgetComposableLambdas.TallSkeletonContent)
        size.width <= COMPACT_MAX_WIDTH || size.height < STRIP_HEADER_MIN_HEIGHT ->
            Column(
                GlanceModifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically,
                content = ChecksWidgetComposableLambdas.CompactSkeletonContent,
            )
        else -> Column(GlanceModifier.fillMaxSize()) {
            Row(GlanceModifier.fillMaxWidth(), content = ChecksWidgetComposableLambdas.SkeletonHeaderContent)
            Spacer(GlanceModifier.height(8.dp))
            // The weighted tile row takes whatever height is left under the header row and its 8dp
            // spacer.
            Row(GlanceModifier.fillMaxWidth().defaultWeight(), content = ChecksWidgetComposableLambdas.SkeletonTilesContent)
        }
    }
}

/** Stats, rows and shortcuts of [payload], as many as the size holds. */
@Composable
private fun PayloadContent(type: WidgetType, status: WidgetStatus, payload: WidgetPayload, appWidgetId: Int) {
    val context = LocalContext.current
    val size = LocalSize.current
    val compact = size.width <= COMPACT_MAX_WIDTH
    // Narrow but tall: every stat, two tiles a row, and no list.
    val tall = compact && size.height >= TALL_FOUR_TILES_MIN_HEIGHT
    // One list intent at the payload's listIndex is shared by the empty-rows message, the single
    // row and the lazy list. Tiles and the hero build their own intents with the stat's kind.
    val openList = actionStartActivity(checksListIntent(context, type, payload.listIndex))
    Column(GlanceModifier.fillMaxSize()) {
        // Below 150dp tall no header is drawn, so the refresh and edit buttons are absent and the
        // stats start at the top.
        if (size.height >= STRIP_HEADER_MIN_HEIGHT) {
            Header(type, status, payload, appWidgetId)
            Spacer(GlanceModifier.height(8.dp))
        }
        when {
            // In the tall layout stats are paired, and each pair row gets an equal weighted share
            // of the height, 6dp apart. Example: four stats give two rows of two. Three stats give
            // [a, b] and [c], where the lone tile's weight makes it span the full width.
            tall -> payload.stats.chunked(2).forEachIndexed { i, pair ->
                if (i > 0) Spacer(GlanceModifier.height(6.dp))
                StatRow(type, pair, payload.listIndex, GlanceModifier.fillMaxWidth().defaultWeight(), fillHeight = true)
            }
            // Compact but short: only primaryStat is shown. When it is null, nothing appears under
            // the header.
            compact -> payload.primaryStat?.let { Hero(type, it, payload.listIndex) }
            // Example: at 320dp wide four stats all show. At 260dp the else branch keeps the first
            // three.
            size.width >= FULL_MIN_WIDTH -> StatRow(type, payload.stats, payload.listIndex, GlanceModifier.fillMaxWidth())
            else -> StatRow(type, payload.stats.take(3), payload.listIndex, GlanceModifier.fillMaxWidth())
        }
        // The tall layout skips rows because its grid already fills the height.
        if (!tall && size.height >= ONE_ROW_MAX_HEIGHT) {
            Spacer(GlanceModifier.height(8.dp))
            val rows = payload.rows
            // The empty check comes first, so the one-row branch's rows.first() never meets an
            // empty list.
            when {
                // With no rows, a per-type "nothing found" text takes the remaining height and
                // still opens the list on tap. Kotlin requires this when to cover every WidgetType
                // value, since it has no else.
                rows.isEmpty() -> Text(
                    context.getString(
                        when (type) {
                            WidgetType.BUDGET -> R.string.widget_no_breached
                            WidgetType.ANOMALY -> R.string.widget_no_open_anomalies
                            WidgetType.GOVERNANCE -> R.string.widget_no_governance_issues
                        }
                    ),
                    tap(GlanceModifier.fillMaxWidth().defaultWeight(), openList),
                    TextStyle(GlanceTheme.colors.onSurfaceVariant, 12.sp, textAlign = TextAlign.Center),
                )
                // ChecksWidgetItemContent is built once and called with each item's scope and
                // index. ChecksWidgetItemKey(rows) supplies the item ids that Glance's items takes
                // after the count.
                size.height >= TWO_ROWS_MIN_HEIGHT -> {
                    val itemContent = ChecksWidgetItemContent(rows, openList)
                    LazyColumn(GlanceModifier.fillMaxWidth().defaultWeight()) {
                        items(rows.size, ChecksWidgetItemKey(rows)) { itemContent(this, it) }
                    }
                }
                else -> RowItem(rows.first(), tap(GlanceModifier.fillMaxWidth(), openList))
            }
        }
        // Each of the three shortcuts gets an equal weight, so they share the width evenly.
        if (size.width >= WIDE_MIN_WIDTH && size.height >= SHORTCUTS_MIN_HEIGHT) {
            Spacer(GlanceModifier.height(8.dp))
            Row(GlanceModifier.fillMaxWidth()) {
                shortcuts.forEach { ShortcutItem(type, it, GlanceModifier.defaultWeight()) }
            }
        }
    }
}

/** Logo, type name and status line, with the refresh and edit buttons. */
@Composable
private fun Header(type: WidgetType, status: WidgetStatus, payload: WidgetPayload, appWidgetId: Int) {
    val context = LocalContext.current
    // SUCCESS, and any status not listed, shows the time of payload.fetchedAt through
    // ChecksWidgetFormat.time. The other statuses swap in a short notice while the payload stays
    // on screen.
    val line = when (status) {
        WidgetStatus.LOADING -> context.getString(R.string.widget_updating)
        WidgetStatus.ERROR -> context.getString(R.string.widget_refresh_failed)
        WidgetStatus.NO_NETWORK -> context.getString(R.string.widget_no_internet_short)
        WidgetStatus.BACKGROUND_RESTRICTED -> context.getString(R.string.widget_bg_data_short)
        WidgetStatus.RATE_LIMITED -> context.getString(R.string.widget_rate_limited_short)
        else -> context.getString(R.string.widget_updated, ChecksWidgetFormat.time(context, payload.fetchedAt))
    }
    // The neutral colour is used while the data is current or refreshing. Amber marks every other
    // status.
    val lineColor = if (status == WidgetStatus.SUCCESS || status == WidgetStatus.LOADING) {
        GlanceTheme.colors.onSurfaceVariant
    } else {
        ChecksWidgetColors.of(Tone.AMBER)
    }
    // Only the background-data notice has somewhere to send the user.
    val lineModifier = if (status == WidgetStatus.BACKGROUND_RESTRICTED) {
        tap(GlanceModifier, actionStartActivity(backgroundDataSettingsIntent(context)))
    } else GlanceModifier
    Row(GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Image(ImageProvider(R.drawable.ic_widget_logo), null, GlanceModifier.size(20.dp))
        Spacer(GlanceModifier.width(8.dp))
        // The weighted column takes the width between the logo and the buttons, so long text is
        // cut to one line instead of pushing the buttons out.
        Column(GlanceModifier.defaultWeight()) {
            // options.first throws if options has no entry for this type, so each WidgetType needs
            // one.
            Text(
                context.getString(options.first { it.type == type }.title),
                style = TextStyle(GlanceTheme.colors.onSurface, 14.sp, FontWeight.Bold),
                maxLines = 1,
            )
            Text(line, lineModifier, TextStyle(lineColor, 11.sp), maxLines = 1)
        }
        // Refresh runs RefreshChecksWidgetAction in place. The 2dp padding shrinks the drawn icon
        // inside a 24dp tap target.
        Image(
            ImageProvider(R.drawable.ic_widget_refresh),
            context.getString(R.string.widget_refresh),
            tap(GlanceModifier.size(24.dp).padding(2.dp), actionRunCallback<RefreshChecksWidgetAction>()),
            colorFilter = ColorFilter.tint(GlanceTheme.colors.onSurfaceVariant),
        )
        Spacer(GlanceModifier.width(8.dp))
        // Edit starts configureWidgetIntent for this widget's appWidgetId.
        Image(
            ImageProvider(R.drawable.ic_widget_edit),
            context.getString(R.string.widget_edit),
            tap(GlanceModifier.size(24.dp).padding(2.dp), actionStartActivity(configureWidgetIntent(context, appWidgetId))),
            colorFilter = ColorFilter.tint(GlanceTheme.colors.onSurfaceVariant),
        )
    }
}

/** The primary stat alone, for the smallest sizes. */
@Composable
private fun Hero(type: WidgetType, stat: WidgetStat, listIndex: Int) {
    val context = LocalContext.current
    // The whole hero is one tap target that opens the list at listIndex with the stat's kind, the
    // same as a stat tile.
    Column(
        tap(GlanceModifier.fillMaxWidth(), actionStartActivity(checksListIntent(context, type, listIndex, stat.kind))),
    ) {
        // The count uses the tone colour at 28sp, larger than the 20sp count on a tile.
        Text(
            stat.count.toString(),
            style = TextStyle(ChecksWidgetColors.of(stat.tone), 28.sp, FontWeight.Bold),
        )
        Text(statLabel(stat), style = TextStyle(GlanceTheme.colors.onSurface, 12.sp), maxLines = 1)
        Text(
            context.getString(options.first { it.type == type }.title),
            style = TextStyle(GlanceTheme.colors.onSurfaceVariant, 11.sp),
            maxLines = 1,
        )
    }
}

/** [stats] side by side, 6dp apart; the tiles fill the row's height only where it has one ([fillHeight]). */
@Composable
private fun StatRow(type: WidgetType, stats: List<WidgetStat>, listIndex: Int, modifier: GlanceModifier, fillHeight: Boolean = false) {
    // Every tile has an equal weight, so the row's width, minus 6dp for each gap, is shared
    // evenly. Example: three tiles have two gaps, 12dp in all.
    Row(modifier) {
        stats.forEachIndexed { i, stat ->
            if (i > 0) Spacer(GlanceModifier.width(6.dp))
            // fillHeight comes only from the tall layout, where the row itself is weighted and so
            // has a height for the tiles to fill.
            StatTile(type, stat, listIndex, if (fillHeight) GlanceModifier.defaultWeight().fillMaxHeight() else GlanceModifier.defaultWeight())
        }
    }
}

/** One stat: its count and label on its tone's tint; a tap opens the list on that tile. */
@Composable
private fun StatTile(type: WidgetType, stat: WidgetStat, listIndex: Int, modifier: GlanceModifier) {
    val context = LocalContext.current
    // tap wraps the tile's whole modifier chain: the tone's tint for the current LocalDark, 12dp
    // corners, 8dp padding, then a click that opens the list with this stat's kind.
    Column(
        tap(
            modifier.background(ChecksWidgetColors.tint(stat.tone, LocalDark.current)).cornerRadius(12.dp).padding(8.dp),
            actionStartActivity(checksListIntent(context, type, listIndex, stat.kind)),
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            stat.count.toString(),
            style = TextStyle(ChecksWidgetColors.of(stat.tone), 20.sp, FontWeight.Bold),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                ImageProvider(R.drawable.widget_dot), null, GlanceModifier.size(6.dp),
                colorFilter = ColorFilter.tint(ChecksWidgetColors.of(stat.tone)),
            )
            Spacer(GlanceModifier.width(4.dp))
            Text(statLabel(stat), style = TextStyle(GlanceTheme.colors.onSurfaceVariant, 11.sp), maxLines = 1)
        }
    }
}

/** The stat's own label, else the name of its kind. */
@Composable
private fun statLabel(stat: WidgetStat): String {
    // Known kinds map to fixed strings. CUSTOM has none and depends on its own label.
    val id = when (stat.kind) {
        StatKind.CONFIGURED -> R.string.widget_configured
        StatKind.BREACHED -> R.string.widget_breached
        StatKind.NEAR_BREACH -> R.string.widget_near_breach
        StatKind.IN_CONTROL -> R.string.widget_in_control
        StatKind.OPEN_ANOMALY -> R.string.widget_open_anomaly
        StatKind.ACKNOWLEDGED -> R.string.widget_acknowledged
        StatKind.NO_ANOMALY -> R.string.widget_no_anomaly
        StatKind.FALSE_POSITIVE -> R.string.widget_false_positive
        StatKind.NON_COMPLIANT -> R.string.widget_non_compliant
        StatKind.COMPLIANT -> R.string.widget_compliant
        StatKind.CUSTOM -> null
    }
    // A non-blank stat.label always wins. Examples: BREACHED with a blank label gives the
    // widget_breached text. CUSTOM with a blank label has a null id and so yields an empty string.
    return stat.label.ifBlank { id?.let { LocalContext.current.getString(it) }.orEmpty() }
}

/** One list row: title, arrow and trailing value in its tone, progress, then the two foot lines. */
@Composable
internal fun RowItem(row: WidgetRow, modifier: GlanceModifier) {
    Column(modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The weighted title takes the free width, so the arrow and the trailing value stay at
            // the end of the row.
            Text(
                row.title,
                GlanceModifier.defaultWeight(),
                TextStyle(GlanceTheme.colors.onSurface, 13.sp, FontWeight.Medium),
                maxLines = 1,
            )
            // ARROW_NONE hides the arrow. ARROW_UP draws the up arrow, and any other value draws
            // the down arrow.
            if (row.arrow != WidgetRow.ARROW_NONE) {
                Image(
                    ImageProvider(if (row.arrow == WidgetRow.ARROW_UP) R.drawable.ic_widget_arrow_up else R.drawable.ic_widget_arrow_down),
                    null,
                    GlanceModifier.size(12.dp),
                    colorFilter = ColorFilter.tint(ChecksWidgetColors.of(row.tone)),
                )
            }
            Text(row.trailing, style = TextStyle(ChecksWidgetColors.of(row.tone), 13.sp, FontWeight.Bold), maxLines = 1)
        }
        // The bar appears only when row.progress is non-null. It is drawn in the tone colour on
        // that tone's light or dark tint.
        row.progress?.let {
            LinearProgressIndicator(
                it,
                GlanceModifier.fillMaxWidth().height(4.dp).padding(vertical = 1.dp),
                ChecksWidgetColors.of(row.tone),
                ChecksWidgetColors.tint(row.tone, LocalDark.current),
            )
        }
        // footLeft is weighted, so footRight keeps its place at the end.
        Row(GlanceModifier.fillMaxWidth()) {
            Text(row.footLeft, GlanceModifier.defaultWeight(), TextStyle(GlanceTheme.colors.onSurfaceVariant, 11.sp), maxLines = 1)
            Text(row.footRight, style = TextStyle(GlanceTheme.colors.onSurfaceVariant, 11.sp), maxLines = 1)
        }
    }
}

/** A shortcut's icon on its tinted circle above its label; a tap opens that app section. */
@Composable
private fun ShortcutItem(type: WidgetType, shortcut: Shortcut, modifier: GlanceModifier) {
    val context = LocalContext.current
    // A tap opens appSectionIntent with the shortcut's route and the widget's type.
    Column(
        tap(modifier, actionStartActivity(appSectionIntent(context, shortcut.route, type))),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 32dp circle takes the shortcut's dark or light tint from LocalDark. The 16dp icon is
        // centred on it in the shortcut's tone.
        Box(
            GlanceModifier.size(32.dp).background(
                ImageProvider(R.drawable.widget_circle_bg),
                colorFilter = ColorFilter.tint(ColorProvider(if (LocalDark.current) shortcut.tintDark else shortcut.tintLight)),
            ),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                ImageProvider(shortcut.icon), null, GlanceModifier.size(16.dp),
                colorFilter = ColorFilter.tint(ColorProvider(shortcut.tone)),
            )
        }
        Text(context.getString(shortcut.label), style = TextStyle(GlanceTheme.colors.onSurface, 11.sp), maxLines = 1)
    }
}

/** A state without data: icon, title, description when there is room, and the state's action. */
@Composable
private fun StateMessage(icon: Int, title: Int, description: Int, actionLabel: Int?, action: Action?) {
    val context = LocalContext.current
    Column(
        GlanceModifier.fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            ImageProvider(icon), null, GlanceModifier.size(28.dp),
            colorFilter = ColorFilter.tint(GlanceTheme.colors.onSurfaceVariant),
        )
        Spacer(GlanceModifier.height(6.dp))
        Text(
            context.getString(title),
            style = TextStyle(GlanceTheme.colors.onSurface, 14.sp, FontWeight.Bold, textAlign = TextAlign.Center),
        )
        // The description shows only from 150dp tall, so short widgets get just the icon, the
        // title and the action.
        if (LocalSize.current.height >= STRIP_HEADER_MIN_HEIGHT) {
            Text(
                context.getString(description),
                style = TextStyle(GlanceTheme.colors.onSurfaceVariant, 12.sp, textAlign = TextAlign.Center),
            )
        }
        // The button needs both a label and an action. RATE_LIMITED passes two nulls and so gets
        // no button.
        if (actionLabel != null && action != null) {
            Spacer(GlanceModifier.height(8.dp))
            Text(
                context.getString(actionLabel),
                tap(GlanceModifier.background(GlanceTheme.colors.primary).cornerRadius(16.dp).padding(horizontal = 14.dp, vertical = 6.dp), action),
                TextStyle(GlanceTheme.colors.onPrimary, 13.sp, FontWeight.Medium),
            )
        }
    }
}

// ── Skeletons (loading state; laid out by ChecksWidgetComposableLambdas) ──

/** A rounded placeholder bar. */
@Composable
internal fun SkeletonBar(width: Dp, height: Dp) {
    // Box is given EmptyContent because the bar has no children. Its look comes from
    // surfaceVariant and 4dp corners.
    Box(
        GlanceModifier.width(width).height(height).background(GlanceTheme.colors.surfaceVariant).cornerRadius(4.dp),
        content = ChecksWidgetComposableLambdas.EmptyContent,
    )
}

/** Placeholder for the header: a title bar, and the refresh button's place when [withAction]. */
@Composable
internal fun SkeletonMiniHeader(withAction: Boolean) {
    // The weighted spacer pushes the optional 16dp square, which stands in for the refresh button,
    // to the row's end.
    Row(GlanceModifier.fillMaxWidth().padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        SkeletonBar(width = 72.dp, height = 12.dp)
        Spacer(GlanceModifier.defaultWeight())
        if (withAction) SkeletonBar(width = 16.dp, height = 16.dp)
    }
}

/** Placeholder tiles, [gap] apart, in rows of [columns] (null: two, so four tiles make a 2×2 grid). */
@Composable
internal fun SkeletonGrid(modifier: GlanceModifier, gap: Dp, columns: Int?) {
    // The grid always has two rows, each weighted to an equal share of the height with gap between
    // them. A null columns means two per row. Example: columns 3 gives six tiles, and null gives
    // four.
    Column(modifier) {
        repeat(2) { r ->
            if (r > 0) Spacer(GlanceModifier.height(gap))
            Row(GlanceModifier.fillMaxWidth().defaultWeight()) {
                repeat(columns ?: 2) { c ->
                    if (c > 0) Spacer(GlanceModifier.width(gap))
                    SkeletonTile(GlanceModifier.defaultWeight().fillMaxHeight())
                }
            }
        }
    }
}

/** A placeholder stat tile. */
@Composable
internal fun SkeletonTile(modifier: GlanceModifier) {
    // The tile uses surfaceVariant with 12dp corners, the same radius as a real StatTile.
    Box(
        modifier.background(GlanceTheme.colors.surfaceVariant).cornerRadius(12.dp),
        content = ChecksWidgetComposableLambdas.EmptyContent,
    )
}
