package com.zoho.cloudspend.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

import com.zoho.apptics.common.AppticsSettings
import com.zoho.cloudspend.R
import com.zoho.cloudspend.data.AppResources
import com.zoho.cloudspend.data.localAppResources

/**
 * Material slots carry app roles here: secondary is the divider, onSecondary the unread-row
 * background, tertiary the bottom bar background. Code reading colorScheme.secondary gets a
 * divider color.
 */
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

/**
 * Uses the same slot roles as the dark scheme, so each slot resolves to the matching light-mode
 * color.
 */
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

private val lightColorResources = AppResources(
    onboardingFirst = R.drawable.first_onboarding_image,
    onboardingSecond = R.drawable.second_onboarding_image,
    onboardingThird = R.drawable.third_onboarding_image,
    onboardingFourth = R.drawable.fourth_onboarding_image,
    onboardingFive = R.drawable.fifth_onboarding_image,
    onboardingSix = R.drawable.sixth_onboarding_image,
    aboutUs = R.drawable.ic_launcher_about_us,
    reports = R.drawable.ic_reports,
    admin = R.drawable.ic_admin
)

/**
 * Each field pairs with the same field in lightColorResources; drawables follow the same names
 * with a _dark suffix.
 */
private val darkColorResources = AppResources(
    onboardingFirst = R.drawable.first_onboarding_image_dark,
    onboardingSecond = R.drawable.second_onboarding_image_dark,
    onboardingThird = R.drawable.third_onboarding_image_dark,
    onboardingFourth = R.drawable.fourth_onboarding_image_dark,
    onboardingFive = R.drawable.fifth_onboarding_image_dark,
    onboardingSix = R.drawable.sixth_onboarding_image_dark,
    aboutUs = R.drawable.ic_launcher_about_us_dark,
    reports = R.drawable.ic_reports_dark,
    admin = R.drawable.ic_admin_dark
)

@Composable
fun CloudSpendTheme(
    darkTheme: Boolean,
    content: @Composable () -> Unit
) {
    val colorScheme: ColorScheme
    if (darkTheme){
        // Runs on every recomposition and sets Apptics styles through static setters, outside this
        // composition tree.
        AppticsSettings.setThemeRes(R.style.AppticsThemeDark)
        AppticsSettings.setPopupThemeRes(R.style.AppticsPopupThemeDark)
        colorScheme = darkColorScheme
    } else {
        AppticsSettings.setThemeRes(R.style.AppticsTheme)
        AppticsSettings.setPopupThemeRes(R.style.AppticsPopupTheme)
        colorScheme = lightColorScheme
    }
    // Picked by the same flag as the color scheme, so images and colors always switch mode
    // together.
    val resources = if (darkTheme) darkColorResources else lightColorResources
    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
    ) {
        // Provided inside MaterialTheme, so content sees both the color scheme and the
        // mode-specific drawables.
        CompositionLocalProvider(localAppResources provides resources){
            content()
        }
    }
}
