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

import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

import com.zoho.apptics.analytics.AppticsAnalytics
import com.zoho.cloudspend.navigation.BottomBarScreen
import com.zoho.cloudspend.util.WebViewSecurity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CustomWebViewClient(
    private val activity: Activity,
    private val isPageLoadedOnce: MutableState<Boolean>,
    private val errorStateTrigger: MutableState<Boolean>,
    private val screen: BottomBarScreen,
    private val webView: WebView,
    private val titleState: MutableState<String>,
    private val webviewState: MutableState<WebView?>,
    private val scope: CoroutineScope,
    private val isLight: Boolean
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // Returning true cancels this load in the WebView; the allow or block decision is left
        // entirely to handleNavigation.
        return WebViewSecurity.handleNavigation(activity, view, request?.url, null)
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
    }

    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {
        // Loads that skip shouldOverrideUrlLoading are checked again here. A blocked URL returns
        // before the loaded flag is reset.
        if (WebViewSecurity.decide(Uri.parse(url), null) != WebViewSecurity.Decision.LOAD) {
            WebViewSecurity.block(activity, view, Uri.parse(url))
            return
        }
        // Resetting lets onPageFinished run its one-time setup again for this load.
        isPageLoadedOnce.value = false
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // On newer platforms this fires for subresource failures too, not only the main page.
        errorStateTrigger.value = true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        titleState.value = ""
        // onPageFinished can fire several times per load, for example on redirects. Setup runs
        // once, and only when the URL equals originalUrl.
        if (url.equals(view?.originalUrl, ignoreCase = false) && !isPageLoadedOnce.value) {
            isPageLoadedOnce.value = true
            if (screen.route == "Accounts") {
                applyTheme()
                // The theme is applied asynchronously, so the view is shown only after a fixed
                // delay: 2000 ms here and 1000 ms on other screens.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    webviewState.value?.visibility = View.VISIBLE
                }, 2000)
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices go
                // straight to the consent prompt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(
                            webView.context,
                            Manifest.permission.POST_NOTIFICATIONS
                        ) ==
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        AppticsAnalytics.showDefaultDeviceTrackingConsent(activity, true)
                    } else if (activity.shouldShowRequestPermissionRationale(
                            Manifest.permission.POST_NOTIFICATIONS
                        )
                    ) {
                        // When a rationale is due, nothing is requested and no consent prompt is
                        // shown.
                        Log.e("Notifications", "not allowed")
                    } else {
                        activity.requestPermissions(
                            arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0
                        )
                    }
                } else {
                    AppticsAnalytics.showDefaultDeviceTrackingConsent(activity, true)
                }
            } else {
                applyTheme()
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    webviewState.value?.visibility = View.VISIBLE
                }, 1000)
            }
            super.onPageFinished(view, url)
        }
    }

    private fun applyTheme() {
        scope.launch {
            webviewState.applyThemeSuspend(isLight)
        }
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        return super.shouldInterceptRequest(view, request)
    }
}
