/*
 * Bundle of drawable resource IDs for six onboarding images, the app logo and two icons. It
 * reaches Compose UI through a composition local that throws when read where no value was
 * provided.
 */
package com.zoho.cloudspend.data

import androidx.annotation.DrawableRes
import androidx.compose.runtime.staticCompositionLocalOf

data class AppResources(
    @param:DrawableRes val firstOnboardingDrawable: Int,
    @param:DrawableRes val secondOnboardingDrawable: Int,
    @param:DrawableRes val thirdOnboardingDrawable: Int,
    @param:DrawableRes val fourthOnboardingDrawable: Int,
    @param:DrawableRes val fifthOnboardingDrawable: Int,
    @param:DrawableRes val sixthOnboardingDrawable: Int,
    @param:DrawableRes val cloudspendDrawable: Int,
    @param:DrawableRes val reportsIcon: Int,
    @param:DrawableRes val adminIcon: Int
)

/**
 * The theme's drawables for the current light/dark mode, provided by CloudSpendTheme.
 */
val LocalAppResources = staticCompositionLocalOf<AppResources> { error("AppResources not provided") }
