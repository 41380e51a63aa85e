/*
 * Holds reusable composable lambdas: retry labels for buttons, and a logging-out screen with a
 * looping loader animation above a caption. LoggingOutDialog hands LoggingOutContent to a dialog
 * that ignores back presses and outside taps, so any change to the content shows up in the dialog.
 * The RowScope receiver on the labels means they can only be used as a row's content, such as a
 * button's slot.
 */
package com.zoho.cloudspend.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.zoho.cloudspend.R

// GeneralComposables.kt lambdas

internal val RetryLabelInButton: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.retry),
        fontSize = 17.sp
    )
}

/**
 * This has the same text and font size as RetryLabelInButton, so keep the two in step if the label
 * style changes.
 */
internal val RetryLabelInOtherButton: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.retry),
        fontSize = 17.sp
    )
}

// Logging-out dialog content

internal val LoggingOutContent: @Composable () -> Unit = {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // isPlaying is remembered and never changed here, so the loader starts on first
        // composition and plays for as long as the content stays composed.
        val isPlaying = remember { mutableStateOf(true) }
        // A speed of 1.2 plays the loader 20% faster than its authored rate.
        val speed = remember { mutableFloatStateOf(1.2f) }

        // The composition loads from the raw resource in the background, and its value stays null
        // until loading ends, so nothing is drawn before then.
        val loaderComposition = rememberLottieComposition(
            LottieCompositionSpec.RawRes(R.raw.loader)
        )
        // IterateForever keeps looping progress from 0 to 1, and restartOnPlay false lets a paused
        // animation resume from where it stopped rather than starting over.
        val loaderProgress = animateLottieCompositionAsState(
            composition = loaderComposition.value,
            isPlaying = isPlaying.value,
            restartOnPlay = false,
            speed = speed.value,
            iterations = LottieConstants.IterateForever
        )

        // Progress is read inside a lambda, so each new frame is picked up when the animation
        // draws.
        LottieAnimation(
            composition = loaderComposition.value,
            progress = { loaderProgress.value },
            modifier = Modifier.size(120.dp)
        )

        // The text is white because it relies on a dark backdrop behind the dialog, since the
        // Column sets no background of its own.
        Text(
            text = stringResource(R.string.logging_out),
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}

// Non-dismissable logging-out dialog

internal val LoggingOutDialog: @Composable () -> Unit = {
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        ),
        content = LoggingOutContent
    )
}
