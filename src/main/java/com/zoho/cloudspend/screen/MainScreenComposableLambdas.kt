/*
 * Holds the main screen's toolbar icons and an add-item label slot. The icons are loaded from
 * drawable resources and tinted with appColor.
 */
package com.zoho.cloudspend.screen

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.zoho.cloudspend.R

/** Shared composable lambdas of the main screen. */
internal object MainScreenComposableLambdas {

    /**
     * painterResource loads the app's own drawable, unlike the screens that use the built-in
     * Material vector icons.
     */
    internal val NotificationsIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.ic_notifications), contentDescription = stringResource(id = R.string.notifications), tint = colorResource(id = R.color.appColor))
    }

    internal val SettingsIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.ic_settings), contentDescription = stringResource(id = R.string.settings), tint = colorResource(id = R.color.appColor))
    }

    /**
     * This lambda emits no UI, so any slot given it stays empty.
     */
    internal val AddItemLabel: @Composable () -> Unit = {
    }
}
