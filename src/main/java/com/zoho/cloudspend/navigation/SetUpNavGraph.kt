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
    val constants = Constants
    NavHost(navController = navController, startDestination = startDestination) {
        composable(Screen.OnBoarding.route) { OnBoardingScreen(navController) }
        composable(Screen.Tour.route) { TourScreen(navController) }
        composable(Screen.About.route) { AboutScreen(navController) }
        composable(Screen.Home.route) { MainScreen(navController, Screen.Home.route) }
        composable(Screen.Budget.route) { MainScreen(navController, Screen.Budget.route) }
        composable(Screen.BU.route) { MainScreen(navController, Screen.BU.route) }
        composable(Screen.Notifications.route) { NotificationsScreen(navController) }
        composable(Screen.Settings.route) { SettingsScreen(navController, userSettings) }
        composable(Screen.Language.route) { AppLanguageScreen(navController, userSettings) }
        composable(Screen.Analytics.route) { AnalyticsScreen(navController) }
        composable(Screen.Terms.route) { WebviewScreenWithTitle(navController, constants.terms, null) }
        composable(Screen.Privacy.route) { WebviewScreenWithTitle(navController, constants.privacy, null) }
        composable(Screen.Reports.route) { WebviewScreenWithTitle(navController, constants.reports, null) }
        composable(Screen.Admin.route) { WebviewScreenWithTitle(navController, constants.admin, null) }
        composable(Screen.AddAccount.route) { WebviewScreenWithTitle(navController, constants.addAccount, null) }
        composable(Screen.AddBU.route) { WebviewScreenWithTitle(navController, constants.addBU, null) }
        composable(Screen.AddBudget.route) { WebviewScreenWithTitle(navController, constants.addChecks, null) }
        composable(Screen.AddAnomaly.route) { WebviewScreenWithTitle(navController, constants.addAnomaly, null) }
        composable(Screen.AddGovernance.route) { WebviewScreenWithTitle(navController, constants.addGovernance, null) }

        // From the notifications list: <route>/<entityId>/<entity>, entity BUDGET or GOVERNANCE.
        composable(Screen.NotificationDetails.route + "/{entityId}/{entity}") { entry ->
            val entity = entry.arguments?.getString("entity")
            WebviewScreenWithTitle(
                navController,
                if (entity == constants.governance_notification_entity) constants.governanceNotificationDetailView
                else constants.budgetNotificationDetailView,
                entry.arguments?.getString("entityId")
            )
        }
        // From the notifications list: <route>/anomaly/<entityId>/<anomalyId>; the page takes
        // "entityId/anomalyId".
        composable(Screen.NotificationDetails.route + "/anomaly/{entityId}/{anomalyId}") { entry ->
            WebviewScreenWithTitle(
                navController,
                constants.anomalyNotificationDetailView,
                entry.arguments?.getString("entityId") + "/" + entry.arguments?.getString("anomalyId")
            )
        }
        // From a tapped push notification: MainActivity starts here, the ids are its intent's
        // extras (entityFor, budget_id, anomaly_id, governance_check_id).
        composable(Screen.NotificationDetails.route) {
            val intent = LocalActivity.current?.intent
            val budgetId = intent?.getStringExtra(constants.budgetId)
            when (intent?.getStringExtra(constants.entity)) {
                constants.governance_notification_entity -> WebviewScreenWithTitle(
                    navController,
                    constants.governanceNotificationDetailView,
                    intent.getStringExtra(constants.governanceCheckId)
                )
                constants.anomaly_notification_entity -> WebviewScreenWithTitle(
                    navController,
                    constants.anomalyNotificationDetailView,
                    budgetId + "/" + intent.getStringExtra(constants.anomalyId)
                )
                else -> WebviewScreenWithTitle(navController, constants.budgetNotificationDetailView, budgetId)
            }
        }
    }
}
