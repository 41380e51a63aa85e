/*
 * Supplies the tour screen's back arrow and title. Both use the tour string, resolved each time
 * they compose, so their labels follow the current locale.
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

/** Shared composable lambdas of the tour screen. */
internal object TourScreenComposableLambdas {

    /**
     * The arrow's accessible label is the tour string, and it is tinted with appColor rather than
     * the theme colour.
     */
    internal val BackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.tour),
            tint = colorResource(R.color.appColor)
        )
    }

    internal val Title: @Composable () -> Unit = {
        Text(stringResource(R.string.tour), color = MaterialTheme.colorScheme.onPrimary)
    }
}
