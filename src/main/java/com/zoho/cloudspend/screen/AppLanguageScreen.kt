/*
 * Shows a screen where the user picks the app's display language from a radio list and applies the
 * choice to the whole app. AppLanguageScreen builds the scaffold, sizing the top bar by the window
 * insets and handling back. AppLanguageScreenContent hosts LanguageSwitch. When the user picks a
 * language, it stores the choice in userSettings, sets the application locales through
 * AppCompatDelegate, and then leaves the screen. The top-bar button and the system back gesture
 * both go through backTrackToHome.
 */
package com.zoho.cloudspend.screen

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.core.os.LocaleListCompat
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import com.zoho.cloudspend.R
import com.zoho.cloudspend.data.AppLanguage
import com.zoho.cloudspend.data.UserSettings
import com.zoho.cloudspend.ui.ButtonItem
import com.zoho.cloudspend.ui.RadioGroupOptions

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppLanguageScreen(navController: NavHostController, userSettings: UserSettings) {
    val layoutDirection = LocalLayoutDirection.current

    val cutOutPadding = WindowInsets.displayCutout
    val systemBarsPadding = WindowInsets.systemBars

    // Start and end padding take the union of the display cutout and the system bars, so a side
    // notch in landscape is cleared, while top and bottom use only the system bars.
    val innerPadding = PaddingValues(
        start = cutOutPadding
            .union(systemBarsPadding)
            .asPaddingValues()
            .calculateStartPadding(layoutDirection),
        top = systemBarsPadding.asPaddingValues().calculateTopPadding(),
        end = cutOutPadding
            .union(systemBarsPadding)
            .asPaddingValues()
            .calculateEndPadding(layoutDirection),
        bottom = systemBarsPadding.asPaddingValues().calculateBottomPadding()
    )

    Scaffold(
        topBar = {
            val mWindowInsets: WindowInsets = WindowInsets(
                left = innerPadding.calculateStartPadding(layoutDirection),
                top = innerPadding.calculateTopPadding(),
                right = innerPadding.calculateEndPadding(layoutDirection),
            )
            TopAppBar(
                title = { AppLanguageScreenComposableLambdas.Title() },
                navigationIcon = {
                    IconButton(
                        onClick = { backTrackToHome(navController) }
                    ) {
                        AppLanguageScreenComposableLambdas.BackIcon()
                    }
                },
                windowInsets = mWindowInsets,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        },
        containerColor = MaterialTheme.colorScheme.onSurface,
        content = { paddingVal ->

            AppLanguageScreenContent(paddingVal, userSettings, navController)

            BackHandler { backTrackToHome(navController) }
        }
    )
}

@Composable
fun AppLanguageScreenContent(
    paddingValues: PaddingValues,
    userSettings: UserSettings,
    navController: NavHostController
) {

    // The screen needs a hosting Activity, because the cast throws if LocalActivity.current is
    // null.
    val activity = LocalActivity.current as Activity
    // Only the scaffold's top padding is applied, so the list starts below the top bar and the
    // other sides are left unpadded.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colorScheme.onSurface)

            .padding(top = paddingValues.calculateTopPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start


    ) {
        // The choice is saved to userSettings before the locale changes, so it is already stored
        // if setApplicationLocales recreates the activity.
        LanguageSwitch(userSettings) { selectedLanguage ->
            userSettings.language = selectedLanguage
            // A radio click arrives on the main thread, so runOnUiThread runs this block at once,
            // before the popBackStack below.
            activity.runOnUiThread {
                if (userSettings?.language != AppLanguage.MODE_AUTO) {
                    // Simplified Chinese is mapped to the bare tag "zh" instead of its enum text.
                    if (userSettings?.language == AppLanguage.ZHHans) {
                        val appLocale: LocaleListCompat =
                            LocaleListCompat.forLanguageTags("zh")
                        AppCompatDelegate.setApplicationLocales(appLocale)
                    } else {
                        // Every other language uses its lowercased toString as the language tag,
                        // so each entry's text must read as a valid tag once lowercased.
                        val appLocale: LocaleListCompat =
                            LocaleListCompat.forLanguageTags(userSettings?.language.toString().lowercase())
                        AppCompatDelegate.setApplicationLocales(appLocale)
                    }
                } else {
                    // Auto sets no app locale, so the app follows the device's languages, also
                    // when they change later.
                    val appLocale: LocaleListCompat = LocaleListCompat.getEmptyLocaleList()
                    AppCompatDelegate.setApplicationLocales(appLocale)
                }
            }
            // The screen closes right after the locale is applied, returning to the destination
            // beneath it.
            navController.popBackStack()


        }
    }
}

private fun backTrackToHome(navController: NavController) {
    // The Boolean result, which tells whether anything was popped, is ignored.
    navController.popBackStack()
}

/**
 * One radio row per AppLanguage, Auto labelled as the system default; the current
 * userSettings.language is checked and a tap hands the picked language to onLanguageSelected.
 */
@Composable
fun LanguageSwitch(userSettings: UserSettings, onLanguageSelected: (AppLanguage) -> Unit) {
    // The labels are indexed by AppLanguage ordinal, so their order must match
    // AppLanguage.entries. For example, the entry with ordinal 0 gets system_default. An entry
    // added without a label makes labels[it.ordinal] throw.
    val labels = listOf(
        R.string.system_default, R.string.english, R.string.danish, R.string.german,
        R.string.spanish, R.string.french, R.string.italy, R.string.japanese, R.string.nederlands,
        R.string.polish, R.string.portuguese, R.string.swedish, R.string.chinese_simp
    )
    // Each row's id is its enum ordinal, and the same ordinal marks the current setting as
    // selected. A click turns the id back into a language through fromOrdinal.
    RadioGroupOptions(
        items = AppLanguage.entries.map { ButtonItem(id = it.ordinal, item = stringResource(labels[it.ordinal])) },
        selected = userSettings.language.ordinal,
        onRadioClicked = { onLanguageSelected(AppLanguage.fromOrdinal(it)) }
    )
}
