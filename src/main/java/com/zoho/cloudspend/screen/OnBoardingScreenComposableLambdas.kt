/*
 * Provides button labels and a dialog-style title for the onboarding flow. The button labels take
 * a RowScope receiver, so they can only be passed where a Row scope is in place, such as a
 * Material button's content slot.
 */
package com.zoho.cloudspend.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.zoho.cloudspend.R

/** Shared composable lambdas of the onboarding screen. */
internal object OnBoardingScreenComposableLambdas {

    /**
     * Fixed at 17sp, the same size as the login label, so the button text does not change size
     * when it switches to this label.
     */
    internal val ValidatingUserLabelInButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.validating_user),
            fontSize = 17.sp,
        )
    }

    internal val LoginLabelInButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.login), fontSize = 17.sp)
    }

    /**
     * Colours the title with onPrimary, so it is meant to sit on a primary-coloured surface.
     */
    internal val EnterUrlTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.enter_url), color = MaterialTheme.colorScheme.onPrimary)
    }

    /**
     * No font size is set here, so this label takes the text style provided by its surrounding
     * button, unlike the two 17sp labels.
     */
    internal val OkLabelInButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ok))
    }

    /**
     * Same text and size as ValidatingUserLabelInButton, kept as a separate value for a second
     * button.
     */
    internal val ValidatingUserLabelInOtherButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.validating_user), fontSize = 17.sp)
    }
}
