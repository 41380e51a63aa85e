/*
 * Fixed set of tab destinations, each pairing a route string with a title string resource and an
 * icon drawable for the bottom bar.
 */
package com.zoho.cloudspend.navigation

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zoho.cloudspend.R

sealed class BottomBarScreen(val route: String, @StringRes val title: Int,@DrawableRes val icon:Int) {
    object Reports: BottomBarScreen("Reports", R.string.tabview_reports, R.drawable.ic_reports)
    object Bu: BottomBarScreen("Business Units", R.string.tabview_cost_centers, R.drawable.ic_bu)
    object Accounts: BottomBarScreen("Accounts", R.string.tabview_accounts, R.drawable.ic_accounts)
    object More: BottomBarScreen("More", R.string.tabview_more, R.drawable.ic_more)

    /**
     * Bu and BusinessUnits share route, title and icon, so a lookup by route string cannot tell
     * them apart.
     */
    object BusinessUnits: BottomBarScreen("Business Units", R.string.tabview_cost_centers, R.drawable.ic_bu)

    /**
     * Add reuses the business-units icon.
     */
    object Add: BottomBarScreen("Add", R.string.tabview_add, R.drawable.ic_bu)

    object Checks: BottomBarScreen("Checks", R.string.tabview_checks, R.drawable.ic_checks)

    object Admin: BottomBarScreen("Admin", R.string.tabview_admin, R.drawable.ic_admin)

}
