/*
 * Holds ready-made composable lambdas for the about screen: a tinted back arrow, a title text and
 * a row-scoped block that lays the app version over the app logo. Each lambda is stored once in a
 * val and runs again on every composition that calls it. String and colour resources are therefore
 * looked up at composition time, so they follow the current locale and theme. The logo drawable is
 * read from the LocalAppResources composition local, so it can only be used inside a composition
 * where that value is provided.
 */
package com.zoho.cloudspend.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zoho.cloudspend.R
import com.zoho.cloudspend.data.LocalAppResources

/** Shared composable lambdas of the about screen. */
internal object AboutScreenComposableLambdas {

    /**
     * The content description reuses the about-us string, so accessibility services read out the
     * screen name for the arrow.
     */
    internal val BackIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(id = R.string.about_us), tint = colorResource(id = R.color.appColor))
    }

    internal val Title: @Composable () -> Unit = {
        Text(stringResource(id = R.string.about_us), color = MaterialTheme.colorScheme.onPrimary)
    }

    // Bottom bar content: app logo with the version label in the bottom end corner.
    internal val LogoAndVersion: @Composable RowScope.() -> Unit = {
        val provider = LocalAppResources.current
        Box(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max), contentAlignment = Alignment.TopStart) {
            // The padding comes after the 200dp width, so it sits inside that width: 200 minus 2 ×
            // 16 leaves 168dp for the painted logo, at a fixed 71dp height.
            Image(painter = painterResource(id = provider.cloudspendDrawable), contentDescription = stringResource(id = R.string.app_name), modifier = Modifier.height(71.dp).width(200.dp).padding(horizontal = 16.dp))
            // The Box height uses IntrinsicSize.Max, so it is as tall as its tallest child, the
            // 71dp logo. The version column is aligned to the bottom end over that area, 20dp from
            // the end and 8dp from the bottom.
            Column(modifier = Modifier.align(Alignment.BottomEnd).padding(end = 20.dp, bottom = 8.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = stringResource(id = R.string.version), modifier = Modifier, textAlign = TextAlign.Center, fontSize = 13.sp, fontWeight = FontWeight.Normal, color = MaterialTheme.colorScheme.onPrimary)
                // The version number is a literal in this line, so it changes only when this text
                // is edited.
                Text(text = "2.2", modifier = Modifier, textAlign = TextAlign.Center, fontSize = 30.sp, fontWeight = FontWeight.Normal, color = MaterialTheme.colorScheme.onPrimary)
            }
        }
    }
}
