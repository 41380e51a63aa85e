package com.zoho.cloudspend.screen

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zoho.cloudspend.R

@Composable
private fun <T> Transition.Segment<T>.multiFloatingButtonSpec4(): FiniteAnimationSpec<Float> {
    return tween(50)
}

@Composable
private fun <T> Transition.Segment<T>.multiFloatingButtonSpec7(): FiniteAnimationSpec<Dp> {
    return tween(50)
}

@Composable
fun MenuFab(
    item: MenuFabItem,
    alpha: Float,
    textShadow: Dp,
    fabScale: Dp,
    showLabel: Boolean = true,
    onMenuFabItemClick: (MenuFabItem) -> Unit,
) {
    if (showLabel) {
        // Called only inside the showLabel branch, so the animated state is created fresh whenever
        // the label reappears. It then starts at the current alpha rather than fading in from the
        // last value.
        val labelAlpha by animateFloatAsState(
            targetValue = alpha,
            animationSpec = tween(50),
            label = item.label,
        )
        // Alpha comes first, so it fades the shadow, the background and the text together.
        // Clickable comes last, so the whole 240 by 52 dp box takes taps.
        Box(
            modifier = Modifier
                .alpha(
                    alpha = labelAlpha,
                ).shadow(
                    elevation = textShadow,
                ).width((240).dp)
                .height(52.dp)
                .background(
                    color = MaterialTheme.colorScheme.surface,
                    RoundedCornerShape(8.dp),
                ).clickable(onClick = remember(onMenuFabItemClick, item) { { onMenuFabItemClick(item) } }),
            contentAlignment = Alignment.Center,
        ) {
            // One line with an ellipsis keeps long labels inside the fixed 52 dp height.
            Text(
                text = item.label,
                modifier = Modifier
                    .padding(horizontal = 12.dp),
                color = (colorResource(R.color.appColor)),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
