/*
 * Supplies the settings screen's back arrow and title. Both lambdas use the settings string,
 * resolved at composition time, and follow the theme colours.
 */
package com.zoho.cloudspend.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.zoho.cloudspend.R

/** Shared composable lambdas of the settings screen. */
internal object SettingsScreenComposableLambdas {

    /**
     * The arrow's accessible label is the screen name, settings, and it is tinted with the
     * appColor resource.
     */
    internal val BackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(id = R.string.settings),
            tint = colorResource(id = R.color.appColor)
        )
    }

    internal val Title: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.settings),
            color = MaterialTheme.colorScheme.onPrimary
        )
    }
}
