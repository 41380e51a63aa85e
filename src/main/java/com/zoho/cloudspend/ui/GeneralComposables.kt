/*
 * Shared Compose building blocks for full-screen states (offline, error, empty, loading), a
 * dimming overlay, a themed divider and two alert dialogs. The state screens and the loader all
 * follow one pattern: a full-size Box centers a Column, a raw Lottie file is loaded, and a looping
 * progress state drives the animation. Text or a button sits below it. Each call site keeps its
 * own remembered animation state, so nothing is shared between these composables. Callers pass in
 * all actions as lambdas and all dialog text as string resource ids.
 */
package com.zoho.cloudspend.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.zoho.cloudspend.R
import com.zoho.cloudspend.util.isDarkTheme

/**
 * Offline screen with a looping 100dp animation, a bold centered message and a retry button that
 * calls the caller's onClick directly; the screen does not retry anything itself.
 */
@Composable
fun NoInternetStateComposable(
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.onSurface),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top
            ,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // isPlaying and speed are remembered so their values survive recomposition and are fed
            // into the animation state below.
            var isPlaying by remember { mutableStateOf(true) }
            var speed by remember { mutableFloatStateOf(1f) }
            // The composition loads asynchronously from the raw resource and stays null until it
            // is ready, so LottieAnimation draws nothing at first.
            val composition by rememberLottieComposition(
                LottieCompositionSpec.RawRes(R.raw.no_internet)
            )

            // Passing Int.MAX_VALUE as iterations is Lottie's loop-forever value. With
            // restartOnPlay false, if isPlaying turns false and then true again, playback resumes
            // from the current progress instead of frame zero.
            val progress by animateLottieCompositionAsState(
                composition,
                isPlaying = isPlaying,
                restartOnPlay = false,
                speed = speed,
                iterations = Int.MAX_VALUE
            )
            // Progress is passed as a lambda so it is read at draw time, which avoids recomposing
            // the whole column on every animation frame.
            LottieAnimation(
                composition = composition,
                progress = { progress },
                modifier = Modifier.size(100.dp)
            )

            Text(
                text = stringResource(R.string.no_internet),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp, bottom = 15.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // wrapContentWidth lets the button size to its label rather than stretch across the
            // column.
            Button(
                onClick = onClick,
                modifier = Modifier
                    .wrapContentWidth()
                    .padding(top = 5.dp, bottom = 5.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(id = R.color.appColor),
                    contentColor = Color.White
                )
            ) {
                RetryLabelInButton()

            }


        }
    }
}

/**
 * Generic error screen built like NoInternetStateComposable. It uses the same no_internet
 * animation but shows the error string and a different retry label composable. onClick is only
 * forwarded to the button.
 */
@Composable
fun ErrorComposable(
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.onSurface),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top
            ,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Per-call-site animation state, remembered across recompositions just as in the
            // offline screen.
            var isPlaying by remember { mutableStateOf(true) }
            var speed by remember { mutableFloatStateOf(1f) }
            val composition by rememberLottieComposition(
                LottieCompositionSpec.RawRes(R.raw.no_internet)
            )

            // Loops the animation indefinitely and resumes rather than restarts if playback is
            // toggled.
            val progress by animateLottieCompositionAsState(
                composition,
                isPlaying = isPlaying,
                restartOnPlay = false,
                speed = speed,
                iterations = Int.MAX_VALUE
            )
            LottieAnimation(
                composition = composition,
                progress = { progress },
                modifier = Modifier.size(100.dp)
            )

            Text(
                text = stringResource(R.string.error),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp, bottom = 15.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Button(
                onClick = onClick,
                modifier = Modifier
                    .wrapContentWidth()
                    .padding(top = 5.dp, bottom = 5.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(id = R.color.appColor),
                    contentColor = Color.White
                )
            ) {
                // Uses RetryLabelInOtherButton here, while the offline screen uses
                // RetryLabelInButton.
                RetryLabelInOtherButton()

            }
        }
    }
}

/**
 * Empty-state screen with no action. It shows a larger 200dp no_data animation above the
 * no_notifications text on an 8dp rounded background.
 */
@Composable
fun NoDataComposable() {
    // Because the shape is passed to background, the fill is drawn with rounded corners, but the
    // content is not clipped.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.onSurface, RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top
            ,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            var isPlaying by remember { mutableStateOf(true) }
            var speed by remember { mutableFloatStateOf(1f) }
            // The animation stays blank until the raw no_data file has loaded.
            val composition by rememberLottieComposition(
                LottieCompositionSpec.RawRes(R.raw.no_data)
            )

            val progress by animateLottieCompositionAsState(
                composition,
                isPlaying = isPlaying,
                restartOnPlay = false,
                speed = speed,
                iterations = Int.MAX_VALUE
            )
            LottieAnimation(
                composition = composition,
                progress = { progress },
                modifier = Modifier.size(200.dp)
            )

            // This text has no vertical padding, unlike the retry screens, so it sits directly
            // under the animation.
            Text(
                text = stringResource(R.string.no_notifications),
                modifier = Modifier
                    .fillMaxWidth(),
                color = MaterialTheme.colorScheme.onPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

        }
    }
}

/**
 * Full-size loading placeholder that shows only a looping animation on the onBackground color with
 * 8dp rounded corners.
 */
@Composable
fun LoaderComposable(){
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.onBackground,RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            var isPlaying by remember { mutableStateOf(true) }
            // A speed of 1.2f plays the loader 20% faster than its authored rate. For example, a
            // 1-second loop completes in about 0.83 seconds.
            var speed by remember { mutableFloatStateOf(1.2f) }
            val composition by rememberLottieComposition(
                LottieCompositionSpec.RawRes(R.raw.loader)
            )

            // Same infinite loop setup as the other screens, driven by the faster speed value.
            val progress by animateLottieCompositionAsState(
                composition,
                isPlaying = isPlaying,
                restartOnPlay = false,
                speed = speed,
                iterations = Int.MAX_VALUE
            )
            LottieAnimation(
                composition = composition,
                progress = { progress },
                modifier = Modifier.size(120.dp)
            )
        }

    }

}

/**
 * Fills the whole available area with black at 80% opacity and has no content, so whatever is
 * behind it is dimmed.
 */
@Composable
fun LogoutComposable() {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black.copy(alpha = 0.8f)
    ) {
    }
}

/**
 * Configurable dialog where every text argument is a string resource id. A null title, description
 * or button text leaves that slot empty, and a null button text means that button is not shown.
 */
@Composable
fun AlertComposable(
    title: Int?,
    description: Int?,
    dismissButtonText: Int?,
    confirmButtonText: Int?,
    onDismiss: () -> Unit,
    onDismissButtonClick: () -> Unit,
    onConfirmButtonClick: () -> Unit
) {
    // onDismissRequest is separate from onDismissButtonClick. The platform calls it on back press
    // or an outside tap, while the button calls its own lambda, so callers can treat the two
    // differently.
    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            if (confirmButtonText != null) {
                Button(
                    onClick = { onConfirmButtonClick() },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colorResource(id = R.color.appColor),
                        contentColor = Color.White
                    )
                ) {
                    Text(text = stringResource(confirmButtonText))
                }
            }
        },
        dismissButton = {
            if (dismissButtonText != null) {
                Button(
                    onClick = { onDismissButtonClick() },
                    colors = ButtonDefaults.buttonColors(
                        containerColor =
                        colorResource(id = R.color.appColor),
                        contentColor = Color.White
                    )
                ) {
                    Text(text = stringResource(dismissButtonText))
                }
            }
        },
        title = {
            if (title != null) {
                Text(
                    text = stringResource(title),
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontWeight = FontWeight.Bold
                )
            }
        },
        text = {
            if (description != null)
                Text(
                    text = stringResource(description),
                    color = MaterialTheme.colorScheme.onPrimary
                )
        },
        containerColor = MaterialTheme.colorScheme.surface
    )
}

/**
 * Divider inset 19dp on each side and 1dp thick, using the theme background color.
 */
@Composable
fun HorizontalDividerComposable(){
    val modifier=Modifier.padding(horizontal = 19.dp)
    // In dark theme, copy(0.5f) sets alpha to half, which makes the divider fainter. In light
    // theme the full background color is used.
    val color = if (isDarkTheme()) MaterialTheme.colorScheme.background.copy(0.5f) else MaterialTheme.colorScheme.background
    HorizontalDivider(
        modifier,
        thickness = 1.dp,
        color = color
    )
}

/**
 * Dialog the user cannot close by back press or an outside tap. Description and confirm text are
 * required ids; only the title may be null. There is one confirm button and no dismiss button.
 */
@Composable
fun NonDismissibleAlertComposable(
    title: Int?,
    description: Int,
    confirmButtonText: Int,
    onDismiss: () -> Unit,
    onConfirmButtonClick: () -> Unit
) {
    // With both flags false, back presses and outside taps do not close the dialog, so in practice
    // the confirm button is the only way out. onDismiss is still passed to AlertDialog.
    val properties = DialogProperties(
        dismissOnBackPress = false, // Prevents dismissing with the back button
        dismissOnClickOutside = false // Prevents dismissing by clicking outside
    )
    // The 20dp end and bottom padding on the button insets it from the dialog's bottom-right
    // corner.
    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            Button(
                onClick = { onConfirmButtonClick() },
                modifier = Modifier.padding(end = 20.dp, bottom = 20.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(id = R.color.appColor),
                    contentColor = Color.White
                )
            ) {
                // confirmButtonText is non-null by type, so the button label is always resolved
                // from resources.
                Text(text = stringResource(confirmButtonText))
            }
        },
        title = {
            if (title != null) {
                Text(
                    text = stringResource(title),
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontWeight = FontWeight.Bold
                )
            }
        },
        text = {
            Text(
                text = stringResource(description),
                color = MaterialTheme.colorScheme.onPrimary
            )
        },
        containerColor = MaterialTheme.colorScheme.surface,
        properties = properties
    )

}
