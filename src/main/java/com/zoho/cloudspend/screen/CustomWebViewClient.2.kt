package com.zoho.cloudspend.screen

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

import com.zoho.apptics.analytics.AppticsAnalytics
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.isConnectedToInternet
import com.zoho.cloudspend.util.WebViewSecurity

import java.util.Locale
import java.util.Stack

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Routes navigation through WebViewSecurity and mirrors load state, errors and history into the
 * shared Compose state.
 */
class CustomWebViewClient(
    private val activity: Activity,
    private val errorStateTrigger: MutableState<Boolean>,
    private val screen: String,
    private val requestedTile: String?,
    private val requestedPath: String?,
    private val thisApply: WebView,
    private val documentLoadedAt: MutableLongState,
    private val stackOfUrls: MutableState<Stack<String?>>,
    private val title: MutableState<String?>,
    private val webview: MutableState<WebView?>,
    private val scope: CoroutineScope,
    private val isLight: Boolean
) : WebViewClient() {
    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
    }

    /**
     * Default handling runs only for URLs WebViewSecurity allows; any other URL goes to block
     * instead.
     */
    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
        if (WebViewSecurity.decide(Uri.parse(url), null) ==
            WebViewSecurity.Decision.LOAD
        ) super.onPageStarted(view, url, favicon)
        else WebViewSecurity.block(activity, view, Uri.parse(url))
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // Only main-frame failures switch on the error state; failed subresources leave the page
        // shown.
        if (request != null && request.isForMainFrame) {
            // Main-frame errors caused by ORB blocking (net::ERR_BLOCKED_BY_ORB) are not
            // treated as load failures.
            if (error != null && error.description?.contains("net::ERR_BLOCKED_BY_ORB") == true) return
            errorStateTrigger.value = true
            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Main_View_Fetch_Failed)
            // Sent on top of the fetch-failed event, and only when the device is offline.
            if (!isConnectedToInternet(activity))
                AppticsEventsClass.sendModuleNoNetwork(screen, false)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        documentLoadedAt.longValue = System.currentTimeMillis()
        // Each URL is pushed at most once, so revisiting a page does not grow the stack.
        if (!stackOfUrls.value.contains(url)) stackOfUrls.value.push(url)
        if (url.equals(view?.originalUrl)) {
            title.value = ""
            if (requestedTile != null) {
                // With requestedPath null the suffix is empty, so any URL matches.
                if (url?.endsWith(requestedPath ?: "") == true) {
                    // Polls every 250 ms for up to 80 tries (about 20 s), and clicks the tile's
                    // circle only if it lacks 'fill'.
                    view?.evaluateJavascript(
                        "(function(){var n=0,t=setInterval(function(){var e=document.querySelector('.cs-circle.%s');if(e){clearInterval(t);if(!e.classList.contains('fill')){e.click();}}else if(++n>80){clearInterval(t);}},250);})();".format(
                            Locale.ROOT,
                            requestedTile
                        ),
                        null
                    )
                }
            }
            // On API 33+ tracking consent is shown only once notifications are granted; when a
            // rationale is due, nothing is requested.
            if (screen == "Accounts") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(
                            thisApply.context,
                            Manifest.permission.POST_NOTIFICATIONS
                        ) ==
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        // Notifications Allowed
                        Log.e("Notifications", "Allowed")
                        AppticsAnalytics.showDefaultDeviceTrackingConsent(activity, true)
                    } else if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        Log.e("Notifications", "not allowed")
                    } else
                        activity.requestPermissions(
                            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                            0
                        )
                } else
                    AppticsAnalytics.showDefaultDeviceTrackingConsent(activity, true)
            } else if (requestedPath==null){
                // Other screens without a requested path become visible 5000 ms after the page
                // finishes.
                Handler(Looper.getMainLooper()).postDelayed({
                    webview.value?.visibility = View.VISIBLE
                }, 5000)
            }
            // Default handling runs only for the page whose URL equals the view's original URL.
            super.onPageFinished(view, url)
        }
    }

    private fun applyTheme() {
        scope.launch {
            applyThemeSuspend(isLight, webview)
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // Returning true stops the WebView from loading the URL itself.
        return WebViewSecurity.handleNavigation(activity, view, request?.url, null)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        return super.shouldInterceptRequest(view, request)
    }
}
