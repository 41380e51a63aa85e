/*
 * Builds the bottom bar's navigation graph by mapping six BottomBarScreen routes to destinations.
 * Every destination draws the same WebviewScreen with the one controller, the shared
 * CloudSpendViewModel and the outer padding, so only the title text differs between tabs. Moving
 * the controller to another route changes which destination is composed. Because each destination
 * gets the same view model instance, state held there lasts across tab switches.
 */
package com.zoho.cloudspend.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.zoho.cloudspend.screen.WebviewScreen
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel

@Composable
fun BottomNavGraph(
    bottomBarNavController: NavHostController,
    startDestination: String,
    cloudSpendViewModel: CloudSpendViewModel,
    innerPadding: PaddingValues
) {
    // startDestination must name one of the routes registered in this block, since NavHost looks
    // it up in this graph when the graph is built.
    NavHost(
        navController = bottomBarNavController,
        startDestination = startDestination,

        ) {
        // The screen gets the same controller that hosts this graph, so any navigation it starts
        // acts on these bottom bar routes.
        composable(BottomBarScreen.Accounts.route) {
            WebviewScreen(
                title = "Accounts",
                navController = bottomBarNavController,
                viewModel = cloudSpendViewModel,
                innerPadding = innerPadding
            )
        }
        composable(BottomBarScreen.Bu.route) {
            WebviewScreen(
                title = "Business Units",
                navController = bottomBarNavController,
                viewModel = cloudSpendViewModel,
                innerPadding = innerPadding
            )
        }

        composable(BottomBarScreen.Add.route) {
            WebviewScreen(
                title = "Business Units",
                navController = bottomBarNavController,
                viewModel = cloudSpendViewModel,
                innerPadding = innerPadding
            )
        }

        // The Checks route is shown under the title "Budget", not under its route name.
        composable(BottomBarScreen.Checks.route) {
            WebviewScreen(
                title = "Budget",
                navController = bottomBarNavController,
                viewModel = cloudSpendViewModel,
                innerPadding = innerPadding
            )
        }

        composable(BottomBarScreen.Admin.route) {
            WebviewScreen(
                title = "Admin",
                navController = bottomBarNavController,
                viewModel = cloudSpendViewModel,
                innerPadding = innerPadding
            )
        }
        composable(BottomBarScreen.Reports.route) {
            WebviewScreen(
                title = "Reports",
                navController = bottomBarNavController,
                viewModel = cloudSpendViewModel,
                innerPadding = innerPadding
            )
        }

    }

}
