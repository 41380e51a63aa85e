/*
 * Defines each app route as a singleton object of a sealed class, holding the plain string that
 * navigation uses as its key. A when over Screen can therefore cover every route without an else
 * branch.
 */
package com.zoho.cloudspend.navigation

/**
 * No route string has argument placeholders, so these routes carry no parameters.
 */
sealed class Screen(val route: String) {
    object Tour: Screen("tour_screen")
    object About: Screen("about_screen")
    object Terms: Screen("terms_and_service")
    object Privacy: Screen("privacy")

    object OnBoarding: Screen("on_boarding_screen")

    object Notifications: Screen("notifications_screen")
    object NotificationDetails: Screen("notification_detail_view")
    object Settings: Screen("settings_screen")
    object Language: Screen("language_screen")
    object Home: Screen("home_screen")
    object Analytics: Screen("analytics")

    object AddAnomaly:Screen("add_anomaly")

    object AddGovernance:Screen("add_governance")
    object Budget: Screen("budget_screen")
    object Reports:Screen("reports_screen")
    object BU: Screen("bu_screen")
    object Admin: Screen("admin_screen")
    object AddAccount:Screen("add_account")
    object AddBudget:Screen("add_budget")
    object AddBU:Screen("add_bu")

}
