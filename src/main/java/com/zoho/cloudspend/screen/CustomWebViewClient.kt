/*
 * Three WebViewClient variants send each navigation through WebViewSecurity, block any page start
 * whose decision is not LOAD, and mirror load progress into Compose state that the hosting screens
 * observe. A main-frame error sets the shared error flag; the tab and title variants skip
 * ORB-blocked responses and send Apptics events. When the top-level document finishes, each
 * variant clears its title state and may reveal the held WebView after a delay. The first variant
 * also applies the theme, and on the Accounts screen the first two run the notification-permission
 * flow and tracking consent. The tab and title variants stamp the finish time and push finished
 * URLs onto a shared stack.
 */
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

import android.view.View.VISIBLE
import androidx.compose.runtime.MutableLongState
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.DeepLinks
import com.zoho.cloudspend.util.isConnectedToInternet
import java.util.Locale
import java.util.Stack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Client of BaseScreen's WebView.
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

    /**
     * Returns whatever WebViewSecurity.handleNavigation decides for the request URL, with no
     * document host; true means the WebView does not load the URL itself.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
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
        // Pages whose decision is anything but LOAD go to block and return early, so the
        // load-state flag is left as it was.
        if (WebViewSecurity.decide(Uri.parse(url), null) != WebViewSecurity.Decision.LOAD) {
            WebViewSecurity.block(activity, view, Uri.parse(url))
            return
        }
        // Resetting the flag lets the next finished main document run the one-shot reveal in
        // onPageFinished again.
        isPageLoadedOnce.value = false
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // On newer platforms this fires for subresource failures too; only main-frame failures
        // switch on the error state.
        if (request != null && request.isForMainFrame) errorStateTrigger.value = true
    }

    /**
     * The reveal runs only when the finished URL equals originalUrl, compared case-sensitively,
     * and the flag is still false, so repeated finish callbacks between two page starts fire it at
     * most once.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        // The title is cleared on every finish, before the guard is checked.
        titleState.value = ""
        if (url.equals(view?.originalUrl, ignoreCase = false) && !isPageLoadedOnce.value) {
            isPageLoadedOnce.value = true
            // Accounts waits 2000 ms before showing the WebView and other routes wait 1000 ms;
            // applyTheme only launches a coroutine, so the theme work is not awaited before the
            // delay starts.
            if (screen.route == "Accounts") {
                applyTheme()
                val handler = Handler(Looper.getMainLooper())
                // The lambda reads webviewState when it runs, so it shows whichever WebView the
                // state holds two seconds later, or nothing if the state is null.
                handler.postDelayed({
                    webviewState.value?.visibility = View.VISIBLE
                }, 2000)
                // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); below
                // that, the tracking consent is shown directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // If the permission is granted, the Apptics consent is shown; if a rationale
                    // should be shown, only a log line is written; otherwise the permission is
                    // requested with request code 0, and the result goes to the activity, not to
                    // this client.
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

    /**
     * Applies the theme through applyThemeSuspend in scope; callers return at once and do not wait
     * for it.
     */
    private fun applyTheme() {
        scope.launch {
            applyThemeSuspend(isLight, webviewState)
        }
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        return super.shouldInterceptRequest(view, request)
    }
}

/**
 * Routes navigation through WebViewSecurity and mirrors load state, errors and history into the
 * shared Compose state.
 *
 * Client of the tab WebView (WebviewScreenContent).
 */
class CustomWebViewClientForTab(
    private val activity: Activity,
    private val errorStateTrigger: MutableState<Boolean>,
    private val screen: String,
    private val requestedTile: String?,
    private val requestedPath: String?,
    private val webView: WebView,
    private val documentLoadedAt: MutableLongState,
    private val stackOfUrls: MutableState<Stack<String?>>,
    private val title: MutableState<String>,
    private val webview: MutableState<WebView?>,
    private val scope: CoroutineScope,
    private val isLight: Boolean
) : WebViewClient() {
    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
    }

    /**
     * Only a LOAD decision reaches super; anything else goes to block. This client keeps no load
     * flag, so nothing else changes on start.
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
        if (request != null && request.isForMainFrame) {
            // Main-frame errors caused by ORB blocking (net::ERR_BLOCKED_BY_ORB) are not
            // treated as load failures.
            if (error != null && error.description?.contains("net::ERR_BLOCKED_BY_ORB") == true) return
            // Each main-frame error that is not ORB-blocked sets the error flag and sends
            // Main_View_Fetch_Failed; the no-network module event, with false as its second
            // argument, is added only when isConnectedToInternet returns false.
            errorStateTrigger.value = true
            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Main_View_Fetch_Failed)
            if (!isConnectedToInternet(activity))
                AppticsEventsClass.sendModuleNoNetwork(screen, false)
        }
    }

    /**
     * The finish time is stamped on every finish; contains() stops a URL from being pushed twice,
     * so revisiting a page does not grow the stack, and a null url can be pushed once because the
     * stack holds String?.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        documentLoadedAt.longValue = System.currentTimeMillis()
        if (!stackOfUrls.value.contains(url)) stackOfUrls.value.push(url)
        // The Kotlin String?.equals extension treats two nulls as equal, so a null url matches
        // only a null originalUrl.
        if (url.equals(view?.originalUrl)) {
            title.value = ""
            // The tile script runs only when requestedTile is set and the URL ends with
            // requestedPath.
            if (requestedTile != null) {
                if (url?.endsWith(requestedPath ?: "") == true) {
                    // The script checks every 250 ms for an element with classes cs-circle and the
                    // tile name, and clicks it once found unless it already has class fill; it
                    // stops after 80 failed tries, about 20 seconds. The tile name replaces %s,
                    // formatted with Locale.ROOT.
                    view?.evaluateJavascript(
                        "(function(){var n=0,t=setInterval(function(){var e=document.querySelector('.cs-circle.%s');if(e){clearInterval(t);if(!e.classList.contains('fill')){e.click();}}else if(++n>80){clearInterval(t);}},250);})();".format(
                            Locale.ROOT,
                            requestedTile
                        ),
                        null
                    )
                }
            }
            // On Accounts this client runs the permission flow and schedules no reveal; other
            // screens reveal the WebView after 5000 ms, and only when requestedPath is null.
            if (screen == "Accounts") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(
                            webView.context,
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
                Handler(Looper.getMainLooper()).postDelayed({
                    webview.value?.visibility = View.VISIBLE
                }, 5000)
            }
            super.onPageFinished(view, url)
        }
    }

    private fun applyTheme() {
        scope.launch {
            applyThemeSuspend(isLight, webview)
        }
    }

    /**
     * Same routing as the first client: handleNavigation with no document host.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        return WebViewSecurity.handleNavigation(activity, view, request?.url, null)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        return super.shouldInterceptRequest(view, request)
    }
}

// Client of the title-bar WebView pages (WebviewScreenContentWithTitle).
class CustomWebViewClientWithTitle(
    private val activity: Activity,
    private val documentHost: String?,
    private val leaveWithoutPermission: () -> Unit,
    private val screen: String,
    private val documentLoadedAt: MutableLongState,
    private val stackOfUrls: MutableState<Stack<String>>,
    private val title: MutableState<String>,
    private val webview: MutableState<WebView?>,
    private val scope: CoroutineScope,
    private val isLight: Boolean,
    private val errorStateTrigger: MutableState<Boolean>,
    private val isAddModule: Boolean,
) : WebViewClient() {

    // Route every navigation through the WebView allowlist.
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean = WebViewSecurity.handleNavigation(activity, view, request?.url, documentHost)

    /**
     * Runs after super for each history update, reloads included; when
     * DeepLinks.isUnauthorisedPage matches the URL, the screen's leave callback is invoked.
     */
    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        if (DeepLinks.isUnauthorisedPage(url)) {
            leaveWithoutPermission.invoke()
        }
    }

    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?,
    ) {
        // Any page the security policy doesn't allow to load is blocked before it starts.
        val uri = Uri.parse(url)
        if (WebViewSecurity.decide(uri, documentHost) != WebViewSecurity.Decision.LOAD) {
            WebViewSecurity.block(activity, view, uri)
            return
        }

        // Terms and Privacy pages call hidePageHeader here and again in onPageFinished.
        when (screen) {
            "Terms", "Privacy" -> {
                hidePageHeader(view)
            }
        }
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Record when the document finished loading.
        documentLoadedAt.longValue = System.currentTimeMillis()

        // A null url is not stacked, and neither is any URL containing "accounts.";
        // isUrlAlreadyInStack keeps out duplicates.
        url?.let {
            if (!isUrlAlreadyInStack(stackOfUrls.value, url) && !url.contains("accounts.")) {
                stackOfUrls.value.push(url)
            }
        }

        when (screen) {
            "Terms", "Privacy" -> {
                hidePageHeader(view)
            }
        }

        // There is no once-only flag here, so each finish that matches originalUrl clears the
        // title and schedules another 5000 ms reveal.
        if (url == view?.originalUrl) {
            title.value = ""
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                webview.value?.visibility = VISIBLE
            }, 5000)
            super.onPageFinished(view, url)
        }
    }

    private fun applyTheme() {
        scope.launch {
            withContext(Dispatchers.Main) {
                applyThemeSuspend(isLight, webview)
            }
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Only main-frame failures are reported; ORB-blocked responses are ignored.
        if (request == null || !request.isForMainFrame) return
        if (error?.description?.contains("net::ERR_BLOCKED_BY_ORB") == true) return

        // Without a network, the module no-network event carries isAddModule; otherwise
        // UnexpectedError is sent.
        errorStateTrigger.value = true
        val noNetwork = !isConnectedToInternet(activity)
        if (noNetwork) {
            AppticsEventsClass.sendModuleNoNetwork(screen, isAddModule)
        } else {
            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.UnexpectedError)
        }
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?,
    ): WebResourceResponse? {
        // URLs containing accounts/accounts, business-units/business-units or budget/budget return
        // null at once, so the WebView loads them itself. A null request turns into the string
        // "null" and falls through to super, which in the base class also returns null.
        if (request?.url.toString().contains("accounts/accounts")) {
            return null
        } else if (request?.url.toString().contains("business-units/business-units")) {
            return null
        } else if (request?.url.toString().contains("budget/budget")) {
            return null
        }
        return super.shouldInterceptRequest(view, request)
    }
}
