/*
 * Renders one row of a lazy notification list: invoke casts the entry at the given index to a
 * NotificationItem, may start a page request through the view model, and draws the message, an
 * entity icon and a relative time. The read state sets the background and the tints. Cutout and
 * system-bar insets pad the sides, and only the last row gets navigation-bar padding at the
 * bottom. A click runs a NotificationClickAction built from the item, the view model, the nav
 * controller, the index and the shared noDetailsEntity state.
 */
package com.zoho.cloudspend.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.zoho.cloudspend.R
import com.zoho.cloudspend.util.LoadingState
import com.zoho.cloudspend.util.isDarkTheme
import com.zoho.cloudspend.util.relativeTimeFromDate
import com.zoho.cloudspend.viewmodel.NotificationViewModel

/**
 * Holds what each row needs so the list can call it for any index; items supplies the row itself,
 * while notificationItems is used only for its size in the last-row test.
 */
internal class NotificationItemContent(
    private val items: Array<out Any?>,
    private val indexToGetNextData: Int?,
    private val lastIndex: Int?,
    private val notificationViewModel: NotificationViewModel,
    private val notificationsState: State<LoadingState<NotificationItem>>,
    private val notificationItems: Array<out NotificationItem?>,
    private val navController: NavHostController,
    private val noDetailsEntity: MutableState<String?>,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {

        // The entry at index must be a NotificationItem, or this cast throws ClassCastException.
        val item = items[index] as NotificationItem
        // Request the next page once the trigger index is displayed, once for each cursor rather
        // than on every recomposition
        if (indexToGetNextData == index && lastIndex != null) {
            // The cursor is the messageId of the entry at lastIndex in the loaded list; a null
            // list or entry gives a null id.
            val lastItemId =
                notificationsState.value.list?.get(lastIndex)?.messageId
            // Keying the effect on the id restarts it only when the cursor changes, not on each
            // recomposition of the same row.
            LaunchedEffect(lastItemId) { notificationViewModel.getNotifications(lastItemId.toString()) }
        }

        // A readStatus of 0 means unread; any other value counts as read.
        val readState = if (item.readStatus == 0) {
            Modifier.background(MaterialTheme.colorScheme.onSecondary)
        } else {
            Modifier.background(MaterialTheme.colorScheme.onBackground)
        }

        // The union keeps content clear of a notch or of side bars in landscape, and start and end
        // follow the layout direction, so they swap in right-to-left layouts.
        val startPadding =
            WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues()
                .calculateStartPadding(
                    LocalLayoutDirection.current
                )
        val endPadding =
            WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues()
                .calculateEndPadding(
                    LocalLayoutDirection.current
                )
        // With 5 notification items only index 4 gets navigation-bar padding; every earlier row
        // gets 0.dp.
        val bottomPadding = if (index == notificationItems.size - 1) {
            WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        } else 0.dp

        val modifier = Modifier
            .then(readState)
            .padding(start = startPadding, top = 0.dp, end = endPadding, bottom = bottomPadding)
            .clickable(
                onClick = remember(item, notificationViewModel, navController, index) {
                    NotificationClickAction(
                        item,
                        notificationViewModel,
                        navController,
                        index,
                        noDetailsEntity
                    )
                }
            )

        Column(modifier = modifier)
        {
            Text(
                modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, top = 15.dp, bottom = 5.dp),
                text = item.notificationMessage,
                fontSize = 16.sp,
                color = MaterialTheme.colorScheme.onPrimary
            )
            Row(modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, top = 5.dp, bottom = 15.dp), verticalAlignment = Alignment.CenterVertically) {
                // Any entity other than BUDGET or GOVERNANCE, including unknown ones, falls back
                // to the anomaly icon.
                val iconRes = when (item.entity) {
                    "BUDGET" -> R.drawable.ic_checks_budget
                    "GOVERNANCE" -> R.drawable.ic_checks_governance
                    else -> R.drawable.ic_checks_anomaly
                }
                Icon(
                    painter = painterResource(id = iconRes),
                    contentDescription = stringResource(R.string.notifications),
                    tint = if (item.readStatus == 0) (if(isDarkTheme()) Color.LightGray else Color.DarkGray) else Color.Gray,
                    modifier = Modifier.padding(end = 10.dp)
                )
                Text(
                    color = if (item.readStatus == 0) (if(isDarkTheme()) Color.LightGray else Color.DarkGray) else Color.Gray,
                    text = relativeTimeFromDate(context, item.timestamp),
                    fontSize = 13.sp
                )
            }
        }
        // The divider sits outside the clickable Column, so it takes none of the row's background,
        // padding or click area.
        HorizontalDivider(thickness = 1.dp, color = MaterialTheme.colorScheme.background)
    }
}
