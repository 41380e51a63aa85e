package com.zoho.cloudspend.util

import android.net.Uri
import com.zoho.cloudspend.navigation.Screen

/**
 * Resolves `/cs/cost` deep links and their `#/...` web-hash paths to the
 * native tab routes.
 */
object DeepLinks {

    data class Target(
        val route: String,
        val tab: String,
        /** Web path to load (`/cs/cost/mobileapp#...`). Null for the tab's
         *  landing page. */
        val webPath: String?,
    )

    // Web-hash root section -> (native route, tab name).
    private val sections: Map<String, Pair<String, String>> = mapOf(
        "accounts" to (Screen.Home.route to "Accounts"),
        // Legacy web section name for Business Units.
        "costCenters" to (Screen.BU.route to "Business Units"),
        "businessUnits" to (Screen.BU.route to "Business Units"),
        "checks" to (Screen.Budget.route to "Budget"),
        "reports" to (Screen.Reports.route to "Reports"),
        "admin" to (Screen.Admin.route to "Admin"),
    )

    // Web landings that coincide with a native tab's landing page; no web
    // path is kept for these.
    private val defaultPages = setOf(
        "/accounts/dashboard",
        "/costCenters/dashboard",
        "/businessUnits/dashboard",
        "/checks/dashboard/dashboard",
        "/reports/content",
        "/admin/dashboard",
    )

    fun resolve(uri: Uri?): Target? {
        if (uri == null) return null
        val path = uri.path.orEmpty()
        if (!path.startsWith("/cs/cost")) return null
        return resolveFragment(uri.fragment)
    }

    fun resolveFragment(fragment: String?): Target? {
        if (fragment == null) return null
        val frag = fragment.trim().trimEnd(' ').takeIf { it.startsWith("/") } ?: return null

        val root = frag.drop(1).substringBefore('/')
        val (route, tab) = sections[root] ?: return null
        val webPath = if (frag in defaultPages) null else "/cs/cost/mobileapp#$frag"
        return Target(route = route, tab = tab, webPath = webPath)
    }

    /**
     * True when the hash path is a create page: any segment is a literal
     * `add`, or the path is `accounts/account`, or it starts with
     * `admin/scheduleReport`.
     */
    fun isCreatePage(fragment: String?): Boolean {
        val path = fragment?.trim()?.trim(' ') ?: return false
        val segments = path.split('/').filter { it.isNotEmpty() }
        if (segments.isEmpty()) return false
        return segments.contains("add") ||
            segments == listOf("accounts", "account") ||
            (segments.size >= 2 && segments[0] == "admin" && segments[1] == "scheduleReport")
    }

    fun isUnauthorisedPage(url: String?): Boolean {
        val fragment = url?.substringAfter('#', "") ?: return false
        return fragment.substringBefore('?').trim().trimEnd(' ') == "/static/unauth"
    }

    /**
     * True when the hash part of [webPath] resolves to a Target whose `tab`
     * equals [tab]. Returns false for empty or unknown paths.
     */
    fun belongsToTab(webPath: String, tab: String): Boolean {
        val target = resolveFragment(webPath.substringAfter('#', ""))
        return target?.tab == tab
    }
}
