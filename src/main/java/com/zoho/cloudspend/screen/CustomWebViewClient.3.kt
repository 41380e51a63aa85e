package com.zoho.cloudspend.screen

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View.VISIBLE
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.DeepLinks
import com.zoho.cloudspend.util.WebViewSecurity
import com.zoho.cloudspend.util.isConnectedToInternet
import java.util.Stack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomWebViewClient(
    private val activity: Activity,
    private val documentHost: String,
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
     * Runs for every history entry, reloads included; an unauthorised page triggers the leave
     * callback after the base class has recorded it.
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
            // Returning here skips header hiding and the base call, so a blocked page gets
            // neither.
            return
        }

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

        url?.let {
            // Each URL is pushed once, and URLs containing "accounts." never enter the stack.
            if (!isUrlAlreadyInStack(stackOfUrls.value, url) && !url.contains("accounts.")) {
                stackOfUrls.value.push(url)
            }
        }

        when (screen) {
            "Terms", "Privacy" -> {
                // Hidden again once loading finishes, so the loaded page also lacks the header.
                hidePageHeader(view)
            }
        }

        // Only the WebView's original URL clears the title and schedules the reveal; other
        // finished URLs also skip the base call.
        if (url == view?.originalUrl) {
            title.value = ""
            val handler = Handler(Looper.getMainLooper())
            // The WebView is read from state after 5000 ms on the main thread; if it is null by
            // then, nothing is shown.
            handler.postDelayed({
                webview.value?.visibility = VISIBLE
            }, 5000)
            super.onPageFinished(view, url)
        }
    }

    private fun applyTheme() {
        scope.launch {
            withContext(Dispatchers.Main) {
                setWebViewTheme(isLight, webview)
            }
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Only main-frame failures are reported; ORB-blocked responses are ignored.
        if (request == null || !request.isForMainFrame) return
        if (error?.description?.contains("net::ERR_BLOCKED_BY_ORB") == true) return

        errorStateTrigger.value = true
        // Connectivity is checked when the error arrives and decides which analytics event is
        // sent.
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
        // Returning null lets the WebView fetch these paths itself.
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
