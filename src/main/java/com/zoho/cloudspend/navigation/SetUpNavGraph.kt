/*
 * Builds the app's NavHost, in which each route maps to its screen composable and all screens
 * share one NavHostController. Home, Budget and BU reuse MainScreen with their own route string,
 * the settings and language screens also get the UserSettings passed in, and the web pages go to
 * WebviewScreenWithTitle with a Constants page and no id. Notification details has three entries:
 * two take ids from the route's path arguments, and the bare route reads them from the launching
 * activity's intent extras.
 */
package com.zoho.cloudspend.navigation

import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.zoho.cloudspend.data.UserSettings
import com.zoho.cloudspend.screen.AboutScreen
import com.zoho.cloudspend.screen.AnalyticsScreen
import com.zoho.cloudspend.screen.AppLanguageScreen
import com.zoho.cloudspend.screen.MainScreen
import com.zoho.cloudspend.screen.NotificationsScreen
import com.zoho.cloudspend.screen.OnBoardingScreen
import com.zoho.cloudspend.screen.SettingsScreen
import com.zoho.cloudspend.screen.TourScreen
import com.zoho.cloudspend.screen.WebviewScreenWithTitle
import com.zoho.cloudspend.util.Constants

/**
 * The app's top-level graph: one destination per Screen route. Budget and BU open Home on their
 * tab; the title-bar web pages get the Constants name of their page.
 */
@Composable
fun SetUpNavGraph(
    navController: NavHostController,
    startDestination: String,
    userSettings: UserSettings
) {
    // The start route comes from the caller, so which screen opens first is decided outside this
    // graph.
    NavHost(navController = navController, startDestination = startDestination) {
        composable(Screen.OnBoarding.route) { OnBoardingScreen(navController) }
        composable(Screen.Tour.route) { TourScreen(navController) }
        composable(Screen.About.route) { AboutScreen(navController) }
        // MainScreen gets the route it was reached by, and that string is the only thing that
        // tells the three tab entries apart.
        composable(Screen.Home.route) { MainScreen(navController, Screen.Home.route) }
        composable(Screen.Budget.route) { MainScreen(navController, Screen.Budget.route) }
        composable(Screen.BU.route) { MainScreen(navController, Screen.BU.route) }
        composable(Screen.Notifications.route) { NotificationsScreen(navController) }
        composable(Screen.Settings.route) { SettingsScreen(navController, userSettings) }
        composable(Screen.Language.route) { AppLanguageScreen(navController, userSettings) }
        composable(Screen.Analytics.route) { AnalyticsScreen(navController) }
        // The null third argument means the page opens with no entity id.
        composable(Screen.Terms.route) { WebviewScreenWithTitle(navController, Constants.terms, null) }
        composable(Screen.Privacy.route) { WebviewScreenWithTitle(navController, Constants.privacy, null) }
        composable(Screen.Reports.route) { WebviewScreenWithTitle(navController, Constants.reports, null) }
        composable(Screen.Admin.route) { WebviewScreenWithTitle(navController, Constants.admin, null) }
        composable(Screen.AddAccount.route) { WebviewScreenWithTitle(navController, Constants.addAccount, null) }
        composable(Screen.AddBU.route) { WebviewScreenWithTitle(navController, Constants.addBU, null) }
        composable(Screen.AddBudget.route) { WebviewScreenWithTitle(navController, Constants.addChecks, null) }
        composable(Screen.AddAnomaly.route) { WebviewScreenWithTitle(navController, Constants.addAnomaly, null) }
        composable(Screen.AddGovernance.route) { WebviewScreenWithTitle(navController, Constants.addGovernance, null) }

        // From the notifications list: <route>/<entityId>/<entity>, entity BUDGET or GOVERNANCE.
        composable(Screen.NotificationDetails.route + "/{entityId}/{entity}") { entry ->
            val entity = entry.arguments?.getString("entity")
            // Only the governance entity value picks the governance page; BUDGET, any other value
            // or a missing argument opens the budget page with entityId.
            WebviewScreenWithTitle(
                navController,
                if (entity == Constants.governance_notification_entity) Constants.governanceNotificationDetailView
                else Constants.budgetNotificationDetailView,
                entry.arguments?.getString("entityId")
            )
        }
        // From the notifications list: <route>/anomaly/<entityId>/<anomalyId>; the page takes
        // "entityId/anomalyId".
        composable(Screen.NotificationDetails.route + "/anomaly/{entityId}/{anomalyId}") { entry ->
            WebviewScreenWithTitle(
                navController,
                Constants.anomalyNotificationDetailView,
                entry.arguments?.getString("entityId") + "/" + entry.arguments?.getString("anomalyId")
            )
        }
        // From a tapped push notification: MainActivity starts here, the ids are its intent's
        // extras (entityFor, budget_id, anomaly_id, governance_check_id).
        composable(Screen.NotificationDetails.route) {
            // LocalActivity is null outside an activity; the intent is then null, and the when
            // below falls to the budget page with a null id.
            val intent = LocalActivity.current?.intent
            val budgetId = intent?.getStringExtra(Constants.budgetId)
            // Dispatch depends on the entity extra alone, and the governance branch ignores the
            // budget id read above.
            when (intent?.getStringExtra(Constants.entity)) {
                Constants.governance_notification_entity -> WebviewScreenWithTitle(
                    navController,
                    Constants.governanceNotificationDetailView,
                    intent.getStringExtra(Constants.governanceCheckId)
                )
                // For anomalies the budgetId extra serves as the entity id, e.g. a budget id of 12
                // and an anomaly id of 34 give "12/34".
                Constants.anomaly_notification_entity -> WebviewScreenWithTitle(
                    navController,
                    Constants.anomalyNotificationDetailView,
                    budgetId + "/" + intent.getStringExtra(Constants.anomalyId)
                )
                else -> WebviewScreenWithTitle(navController, Constants.budgetNotificationDetailView, budgetId)
            }
        }
    }
}
