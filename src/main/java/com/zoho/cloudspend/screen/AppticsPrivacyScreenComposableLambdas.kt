/*
 * Supplies the title and back arrow for the analytics privacy screen. Both use the same analytics
 * string, which is looked up at composition time, so a locale change is reflected on the next
 * recomposition.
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

/** Shared composable lambdas of the analytics privacy screen. */
internal object AppticsPrivacyScreenComposableLambdas {

    internal val Title: @Composable () -> Unit = {
        Text(
            stringResource(id = R.string.analytics),
            color = MaterialTheme.colorScheme.onPrimary
        )
    }

    /**
     * The arrow's accessible label repeats the title string, so screen readers say the same word
     * for the arrow and the title.
     */
    internal val BackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(id = R.string.analytics),
            tint = colorResource(id = R.color.appColor)
        )
    }
}
