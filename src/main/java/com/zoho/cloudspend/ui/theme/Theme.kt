/*
 * Chooses a color scheme and a matching drawable set from the caller's darkTheme flag, then
 * exposes both to composed content. CloudSpendTheme also points the Apptics library at theme and
 * popup styles matching the mode. It then wraps content in MaterialTheme and publishes the
 * drawable set through LocalAppResources, so descendants read images from composition rather than
 * branching on the mode themselves.
 */
package com.zoho.cloudspend.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

import com.zoho.apptics.common.AppticsSettings
import com.zoho.cloudspend.R
import com.zoho.cloudspend.data.AppResources
import com.zoho.cloudspend.data.LocalAppResources

private val darkColorScheme = darkColorScheme(
    primary = AppColor,
    onPrimary = Color.White,
    secondary = DarkModeDivider,
    onSecondary = DarkModeUnread,
    tertiary = bottombarDarkBackground,
    background = DarkModeBg,
    onBackground = Color.Black,
    surface = DarkModeSurface,
    onSurface = OnBackGroundBlack
)

private val lightColorScheme = lightColorScheme(
    primary = AppColor,
    onPrimary = Color.Black,
    secondary = LightModeDivider,
    onSecondary = LightModeUnread,
    tertiary = bottombarBackground,
    background = LightModeBg,
    onBackground = Color.White,
    surface = Color.White,
    onSurface = Color.White
)

/**
 * The light and dark sets fill the same AppResources slots, so a screen reads one field and gets
 * the image for the active mode.
 */
private val lightColorResources = AppResources(
    firstOnboardingDrawable = R.drawable.first_onboarding_image,
    secondOnboardingDrawable = R.drawable.second_onboarding_image,
    thirdOnboardingDrawable = R.drawable.third_onboarding_image,
    fourthOnboardingDrawable = R.drawable.fourth_onboarding_image,
    fifthOnboardingDrawable = R.drawable.fifth_onboarding_image,
    sixthOnboardingDrawable = R.drawable.sixth_onboarding_image,
    cloudspendDrawable = R.drawable.ic_launcher_about_us,
    reportsIcon = R.drawable.ic_reports,
    adminIcon = R.drawable.ic_admin
)

private val darkColorResources = AppResources(
    firstOnboardingDrawable = R.drawable.first_onboarding_image_dark,
    secondOnboardingDrawable = R.drawable.second_onboarding_image_dark,
    thirdOnboardingDrawable = R.drawable.third_onboarding_image_dark,
    fourthOnboardingDrawable = R.drawable.fourth_onboarding_image_dark,
    fifthOnboardingDrawable = R.drawable.fifth_onboarding_image_dark,
    sixthOnboardingDrawable = R.drawable.sixth_onboarding_image_dark,
    cloudspendDrawable = R.drawable.ic_launcher_about_us_dark,
    reportsIcon = R.drawable.ic_reports_dark,
    adminIcon = R.drawable.ic_admin_dark
)

// No custom type scale: the Material3 defaults.
private val typography = Typography()

@Composable
fun CloudSpendTheme(
    darkTheme: Boolean,
    content: @Composable () -> Unit
) {
    // Declared without a value because both branches below assign it exactly once, which Kotlin
    // accepts for a val.
    val colorScheme: ColorScheme
    if (darkTheme){
        // These Apptics setters run again each time this function recomposes, keeping Apptics'
        // styles in step with the flag currently passed in.
        AppticsSettings.setThemeRes(R.style.AppticsThemeDark)
        AppticsSettings.setPopupThemeRes(R.style.AppticsPopupThemeDark)
        colorScheme = darkColorScheme
    } else {
        AppticsSettings.setThemeRes(R.style.AppticsTheme)
        AppticsSettings.setPopupThemeRes(R.style.AppticsPopupTheme)
        colorScheme = lightColorScheme
    }
    // Chosen by the same flag as the color scheme, so colors and drawables never come from
    // different modes.
    val resources = if (darkTheme) darkColorResources else lightColorResources
    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
    ) {
        // Provided inside MaterialTheme so content sees the color scheme and resources together;
        // for example, darkTheme=true makes reportsIcon resolve to R.drawable.ic_reports_dark.
        CompositionLocalProvider(LocalAppResources provides resources){
            content()
        }
    }
}
