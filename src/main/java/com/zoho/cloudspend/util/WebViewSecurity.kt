/*
 * Decides how a WebView may navigate. HTTPS pages on a fixed host set, or on the host of the
 * current document, load in place. HTTPS links to one outside domain and its subdomains open in an
 * external app. Everything else stops the load and closes the activity stack. decide holds these
 * rules, and handleNavigation turns its result into a veto flag. canExposeBridge and
 * isTrustedDeepLink apply the simpler HTTPS-plus-listed-host test to raw URL strings.
 */
package com.zoho.cloudspend.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebView
import android.widget.Toast
import androidx.core.net.toUri
import com.zoho.cloudspend.R

object WebViewSecurity {
    private const val TAG = "WebViewSecurity"

    enum class Decision { LOAD, OPEN_EXTERNALLY, BLOCK }

    val ALLOWED_HOSTS: Set<String> = setOf(
        "www.site24x7.com",       // US / global default
        "www.site24x7.eu",        // EU
        "www.site24x7.in",        // India
        "www.site24x7.cn",        // China
        "www.site24x7.ca",        // Canada
        "www.site24x7.sa",        // Saudi Arabia
        "www.site24x7.net.au",    // Australia
        "app.site24x7.jp",       // Japan
    )

    /**
     * Exact match after lowercasing: a subdomain of a listed host does not match, and a null host
     * gives false.
     */
    fun isTrustedHost(host: String?): Boolean = host?.lowercase() in ALLOWED_HOSTS

    fun canExposeBridge(url: String?): Boolean {
        // A null URL or a parse failure returns false before the scheme is checked.
        val uri = runCatching { url?.toUri() }.getOrNull() ?: return false
        if (!uri.scheme.equals("https", ignoreCase = true)) return false
        return isTrustedHost(uri.host)
    }

    fun decide(uri: Uri?, documentHost: String?): Decision {
        if (uri == null) return Decision.BLOCK
        if (uri.toString() == "about:blank") return Decision.LOAD
        // Any other scheme, including http, is blocked here; about:blank, matched above, is the
        // only non-HTTPS page that loads.
        if (!uri.scheme.equals("https", ignoreCase = true)) return Decision.BLOCK
        val target = uri.host?.lowercase() ?: return Decision.BLOCK
        if (isTrustedHost(target)) return Decision.LOAD
        if (documentHost?.lowercase() == target) return Decision.LOAD
        // The leading dot in the suffix means only real subdomains match, not a host that merely
        // ends in the same letters.
        if (target == "manageengine.com" || target.endsWith(".manageengine.com")) return Decision.OPEN_EXTERNALLY
        return Decision.BLOCK
    }

    /** Returns true if the navigation was handled (caller should veto WebView's default load). */
    fun handleNavigation(activity: Activity, view: WebView?, uri: Uri?, documentHost: String?): Boolean =
        when (decide(uri, documentHost)) {
            Decision.LOAD -> false
            Decision.OPEN_EXTERNALLY -> {
                // Cannot be null here, because decide returns BLOCK for a null uri.
                openExternally(activity, uri!!)
                true
            }
            Decision.BLOCK -> {
                block(activity, view, uri)
                true
            }
        }

    fun openExternally(activity: Activity, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_browser_found), Toast.LENGTH_SHORT).show()
        }
    }

    fun block(activity: Activity, view: WebView?, uri: Uri?) {
        Log.w(TAG, "Blocked untrusted navigation to ${uri?.host}; closing app")
        view?.stopLoading()
        // This closes this activity and those below it in the task with the same affinity, so a
        // blocked navigation ends that stack rather than just the page.
        activity.finishAffinity()
    }

    /**
     * Returns true if (scheme, host) is an allowed deep-link target.
     * Only HTTPS + trusted host passes (HTTP rejected).
     */
    fun isTrustedDeepLink(url: String?): Boolean {
        if (url == null) return false
        val uri = runCatching { url.toUri() }.getOrNull() ?: return false
        return uri.scheme.equals("https", ignoreCase = true) && isTrustedHost(uri.host)
    }
}
