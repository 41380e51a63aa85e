/*
 * Defines a fixed set of six onboarding pages, each a singleton holding string resource ids for
 * its title and description and a drawable resource id for its image. Because the class is sealed,
 * a when over the pages can be exhaustive without an else branch, and adding a page means adding
 * an object here.
 */
package com.zoho.cloudspend.util

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zoho.cloudspend.R

/**
 * The resource annotations let lint check that each argument is the right kind of resource id.
 */
sealed class OnBoardingPageContents(
    @StringRes
    val title: Int,
    @DrawableRes
    val image: Int,
    @StringRes
    val description: Int,
) {
    object First : OnBoardingPageContents(
        R.string.onboarding_first_title,
        R.drawable.first_onboarding_image,
        R.string.onboarding_first_description,
    )

    object Second : OnBoardingPageContents(
        R.string.onboarding_second_title,
        R.drawable.second_onboarding_image,
        R.string.onboarding_second_description,
    )

    object Third : OnBoardingPageContents(
        R.string.onboarding_third_title,
        R.drawable.third_onboarding_image,
        R.string.onboarding_third_description,
    )

    object Fourth : OnBoardingPageContents(
        R.string.onboarding_fourth_title,
        R.drawable.fourth_onboarding_image,
        R.string.onboarding_fourth_description,
    )

    object Fifth : OnBoardingPageContents(
        R.string.onboarding_fifth_title,
        R.drawable.fifth_onboarding_image,
        R.string.onboarding_fifth_description,
    )

    object Sixth : OnBoardingPageContents(
        R.string.onboarding_sixth_title,
        R.drawable.sixth_onboarding_image,
        R.string.onboarding_sixth_description,
    )
}
