/*
 * Supplies the title text and back arrow for the app language screen. Both lambdas resolve their
 * strings and colours each time they compose, so the labels follow the current locale.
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

/** Shared composable lambdas of the app language screen. */
internal object AppLanguageScreenComposableLambdas {

    internal val Title: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.language),
            color = MaterialTheme.colorScheme.onPrimary
        )
    }

    /**
     * The content description uses the settings string rather than the language title, so that
     * label is what accessibility services read for this arrow.
     */
    internal val BackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.settings),
            tint = colorResource(R.color.appColor),
        )
    }
}
