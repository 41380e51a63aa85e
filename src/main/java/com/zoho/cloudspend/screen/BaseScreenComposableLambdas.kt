package com.zoho.cloudspend.screen

import androidx.compose.material.FloatingActionButton
import androidx.compose.material.FloatingActionButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zoho.cloudspend.R
import com.zoho.cloudspend.util.isFreeUser
import com.zoho.cloudspend.util.isReadOnly

/** Shared composable lambdas of the base screen. */
internal object BaseScreenComposableLambdas {

    /**
     * This file uses Material 2 components and `MaterialTheme.colors`, unlike the Material 3
     * `colorScheme` used by the other screens. Colours must be looked up from the Material 2 theme
     * here.
     */
    internal val NotificationsIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Notifications, contentDescription = stringResource(id = R.string.notifications), tint = colorResource(id = R.color.appColor))
    }

    internal val SettingsIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Settings, contentDescription = stringResource(id = R.string.settings), tint = colorResource(id = R.color.appColor))
    }

    internal val AddSlotIcon: @Composable () -> Unit = {
    }

    internal val AddSlotLabel: @Composable () -> Unit = {
    }

    internal val OtherAddSlotIcon: @Composable () -> Unit = {
    }

    internal val OtherAddSlotLabel: @Composable () -> Unit = {
    }

    /**
     * Content of the add button in AddButton. The tint is the Material 2 colour drawn on
     * the background colour, which the button's container uses.
     */
    internal val AddButtonIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Add, contentDescription = stringResource(id = R.string.tabview_add), tint = MaterialTheme.colors.onBackground)
    }

    // The add button is only shown to users who may edit and are not on the free plan.
    internal val AddButton: @Composable () -> Unit = {
        if (isReadOnly().not() && isFreeUser().not()) {
            // Zero default elevation draws the button with no shadow. The visibility check above
            // is re-evaluated on every composition of this lambda, so the button appears or
            // disappears as either flag changes.
            FloatingActionButton(modifier = Modifier, onClick = { }, backgroundColor = MaterialTheme.colors.background, elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 0.dp), content = AddButtonIcon)
        }
    }
}
