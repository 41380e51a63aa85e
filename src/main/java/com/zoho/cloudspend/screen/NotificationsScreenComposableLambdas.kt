/*
 * Supplies the notifications screen's back arrow, title and two action icons. Every icon is tinted
 * with appColor, and every string is looked up at composition time.
 */
package com.zoho.cloudspend.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.zoho.cloudspend.R

/** Shared composable lambdas of the notifications screen. */
internal object NotificationsScreenComposableLambdas {

    /**
     * The arrow's accessible label is the notifications string, the same text the title shows.
     */
    internal val BackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.notifications),
            tint = colorResource(R.color.appColor)
        )
    }

    internal val Title: @Composable () -> Unit = {
        Text(
            stringResource(R.string.notifications),
            color = MaterialTheme.colorScheme.onPrimary
        )
    }

    /**
     * Draws a drawable resource rather than a Material vector, with the mark-all-as-read string as
     * its accessible label.
     */
    internal val MarkAllReadIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_mark_all_read),
            contentDescription = stringResource(R.string.mark_all_as_read),
            tint = colorResource(R.color.appColor),
        )
    }

    /**
     * Its accessible label comes from a separate notification-settings string, so screen readers
     * can tell it apart from the read action.
     */
    internal val NotificationSettingsIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_notification_settings),
            contentDescription = stringResource(R.string.notification_settings),
            tint = colorResource(R.color.appColor),
        )
    }
}
