/*
 * Shows a tour screen as a scaffold whose top app bar holds a title and a back button, with the
 * onboarding content below it, flagged as opened from the tour. The back button and the system
 * back gesture both call backTrackToHome, which pops one back stack entry. The app bar is padded
 * by the system bar and display cutout insets, and the content is offset by the scaffold's top
 * padding.
 */
package com.zoho.cloudspend.screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.navigation.NavController
import androidx.navigation.NavHostController

/**
 * Keeps this composable out of the JaCoCo coverage report.
 */
@ExcludeFromJacocoGeneratedReport
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TourScreen(
    navController: NavHostController
) {
    val layoutDirection = LocalLayoutDirection.current
    // The start and end sides take the union of cutout and system bar insets, so a side cutout in
    // landscape does not cover the bar. The top and bottom sides use the system bars alone.
    val spaceInsetsPaddingValues = PaddingValues(
        start = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues().calculateStartPadding(layoutDirection),
        top = WindowInsets.systemBars.asPaddingValues().calculateTopPadding(),
        end = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues().calculateEndPadding(layoutDirection),
        bottom = WindowInsets.systemBars.asPaddingValues().calculateBottomPadding()
    )
    // Only the start, top and end values reach the app bar's insets. The content box applies just
    // the scaffold's top padding.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    TourScreenComposableLambdas.Title()
                },
                navigationIcon = {
                    IconButton(
                        onClick = remember(navController) { { navController.backTrackToHome() } }
                    ) {
                        TourScreenComposableLambdas.BackIcon()
                    }
                },
                windowInsets =
                WindowInsets(
                    left =spaceInsetsPaddingValues.calculateStartPadding(layoutDirection),
                    top = spaceInsetsPaddingValues.calculateTopPadding(),
                    right = spaceInsetsPaddingValues.calculateEndPadding(layoutDirection)
                ),
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        },
        content = {
            Box(
                modifier = Modifier
                    .padding(top = it.calculateTopPadding())
            ) {
                // The flag passed here marks the onboarding content as shown from the tour.
                OnBoardingScreen(
                    navController = navController,
                    isFromTourScreen = true
                )
                // This routes system back through the same pop as the icon. Keying remember on
                // navController keeps one lambda across recompositions until the controller
                // changes.
                BackHandler(onBack = remember(navController) { { navController.backTrackToHome() } })
            }

        }
    )
}
private fun NavController.backTrackToHome(
) {
    // The Boolean result is ignored, so when nothing can be popped the call has no further effect
    // here.
    popBackStack()
}

/**
 * Marks code left out of the coverage report: JaCoCo skips classes and methods carrying an
 * annotation whose name contains "Generated" and which is kept in the class file.
 */
@Retention(AnnotationRetention.BINARY)
annotation class ExcludeFromJacocoGeneratedReport
