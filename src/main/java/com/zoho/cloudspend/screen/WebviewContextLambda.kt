/*
 * Adapts the screen's Compose states into a Context-to-WebView factory for the tab WebView.
 * WebviewContextLambda holds every state and setting, and on each invoke passes them with the
 * given Context to onContextCreated. onContextCreated builds the WebView, publishes it through
 * webviewState, and attaches the tab client, which shares the error, title and URL-stack states.
 * It then starts the URL load in the scope and adds the "Android" bridge only when the URL is
 * allowed.
 */
package com.zoho.cloudspend.screen

import android.app.Activity
import android.content.Context
import android.view.View
import android.webkit.WebView
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.zoho.cloudspend.util.WebViewSecurity
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel
import java.util.Stack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Captures the screen state and forwards the context to onContextCreated.
internal class WebviewContextLambda(
    private val scope: CoroutineScope,
    private val mUrl: () -> String,
    private val webviewState: MutableState<*>,
    private val activity: Activity,
    private val showProgress: MutableState<*>,
    private val screen: String,
    private val requestedPath: String,
    private val requestedTile: String,
    private val documentLoadedAt: MutableLongState,
    private val titleState: MutableState<*>,
    private val errorState: MutableState<*>,
    private val isLight: Boolean,
    private val accountsViewModel: CloudSpendViewModel,
    private val stackOfUrls: MutableState<*>
) : (Context) -> Any? {
    /**
     * Each call builds a new WebView, so the holder in webviewState always points at the most
     * recent one.
     */
    override fun invoke(it: Context): Any {
        return onContextCreated(
            scope,
            mUrl,
            webviewState,
            activity,
            showProgress,
            screen,
            requestedPath,
            requestedTile,
            documentLoadedAt,
            titleState,
            errorState,
            isLight,
            accountsViewModel,
            stackOfUrls,
            it
        )
    }
}

/**
 * The tab WebView's factory body, as in WebviewScreenContent: builds the WebView for the context,
 * wires CustomWebViewClientForTab and the "Android" bridge to the screen's states and loads
 * whatever mUrl returns.
 */
@Suppress("UNCHECKED_CAST")
internal fun onContextCreated(
    scope: CoroutineScope,
    mUrl: () -> String,
    webviewState: MutableState<*>,
    activity: Activity,
    showProgress: MutableState<*>,
    screen: String,
    requestedPath: String,
    requestedTile: String,
    documentLoadedAt: MutableLongState,
    titleState: MutableState<*>,
    errorState: MutableState<*>,
    isLight: Boolean,
    accountsViewModel: CloudSpendViewModel,
    stackOfUrls: MutableState<*>,
    context: Context
): WebView {
    val webview = WebView(context)
    // webviewState must hold a WebView?, because the cast is unchecked and a wrong type only fails
    // later, when the value is read as a WebView.
    val webviewHolder = webviewState as MutableState<WebView?>
    webviewHolder.value = webview
    // The WebView starts hidden, and this function never makes it visible.
    webview.visibility = View.GONE
    webview.settings.allowContentAccess = true
    webview.settings.javaScriptEnabled = true
    webview.settings.domStorageEnabled = true
    // The client gets the same webviewHolder and states as the bridge, so both work on the
    // screen's shared title and WebView.
    webview.webViewClient = CustomWebViewClientForTab(
        activity, errorState as MutableState<Boolean>, screen, requestedTile, requestedPath, webview, documentLoadedAt,
        stackOfUrls as MutableState<Stack<String?>>, titleState as MutableState<String>,
        webviewHolder, scope, isLight
    )
    webview.webChromeClient = CustomWebChromeClient()
    // The load runs in the coroutine, so this function returns before the page starts loading.
    scope.launch { loadUrlWithAuthorization(webview, mUrl, accountsViewModel) }
    // mUrl is called here again, and the bridge is added only when WebViewSecurity.canExposeBridge
    // accepts that URL.
    if (WebViewSecurity.canExposeBridge(mUrl())) {
        webview.addJavascriptInterface(
            WebViewJSInterfaceForTab(
                accountsViewModel, scope, screen, showProgress as MutableState<Boolean>,
                webviewHolder, titleState
            ), "Android"
        )
    }
    // The caller gets the same instance that was stored in webviewState.
    return webview
}
