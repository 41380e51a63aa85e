/*
 * Shows one app tab as a WebView inside Compose, loading the base domain plus either a deep-link
 * path taken from the launching intent or the tab's own path. The remembered state holders are
 * handed to CustomWebViewClientForTab and WebViewJSInterfaceForTab, which update them as the page
 * loads. Composition reacts to those updates by showing the loader, the no-internet view, the
 * error view or a header line. A timed effect starts once the document begins loading and either
 * reveals the page or, for deep links, opens the link in the browser and closes the activity.
 */
package com.zoho.cloudspend.screen

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.isDebugInspectorInfoEnabled
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.R
import com.zoho.cloudspend.ui.ErrorComposable
import com.zoho.cloudspend.ui.LoaderComposable
import com.zoho.cloudspend.ui.NoInternetStateComposable
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.DeepLinks
import com.zoho.cloudspend.util.WebViewSecurity
import com.zoho.cloudspend.util.baseDomain
import com.zoho.cloudspend.util.isConnectedToInternet
import com.zoho.cloudspend.util.isDarkTheme
import com.zoho.cloudspend.util.openInBrowser
import com.zoho.cloudspend.util.showToast
import com.zoho.cloudspend.util.showToastForLong
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel
import java.util.Stack
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Passes the title on as the screen name that picks the tab path, deep-link check and analytics
 * label.
 */
@Composable
fun WebviewScreen(
    title: String, navController: NavHostController,
    viewModel: CloudSpendViewModel,
    innerPadding: PaddingValues
) {
    WebviewScreenContent(title, viewModel, innerPadding)
}

@Composable
fun WebviewScreenContent(
    screen: String,
    accountsViewModel: CloudSpendViewModel,
    innerPadding: PaddingValues
) {
    val scope = rememberCoroutineScope()
    val application = CloudSpendApplication.getInstance()
    // A local var is recomputed on every composition, so the retry lambda and the view factory
    // capture the URL built in that composition.
    var mUrl = baseDomain
    val showProgress = remember { mutableStateOf(true) }
    val noInternet = remember { mutableStateOf(false) }
    val loadFailed = remember { mutableStateOf(false) }
    val navStack = remember { mutableStateOf<Stack<String?>>(Stack()) }
    val isLightTheme = !isDarkTheme()
    val context = (LocalActivity.current) as Activity
    // Read once while this composable stays in composition. A path that DeepLinks.belongsToTab
    // rejects is left in the intent, so a matching tab can still use it. An accepted path is
    // removed so it is not applied again.
    val deepLinkPath = remember {
        var path = context.intent.getStringExtra("webPath")
        if (path != null) {
            if (!DeepLinks.belongsToTab(path, screen)) path = null
            if (path != null) context.intent.removeExtra("webPath")
        }
        path
    }
    // The summary tile extra is only taken, and then removed, when this tab accepted a deep link;
    // otherwise it stays in the intent.
    val residualSummaryTile: String? = remember {
        val summaryTile = if (deepLinkPath != null) context.intent.getStringExtra("summaryTile") else null
        if (summaryTile != null) {
            context.intent.removeExtra("summaryTile")
            summaryTile
        } else null
    }
    // "Dashboard" and unknown names give null, so mUrl stays at baseDomain and any deep link is
    // ignored. For example, "Reports" with deep link "/x" loads baseDomain + "/x", and without one
    // it loads baseDomain plus the reports_dashboard string.
    val screenPath = when (screen) {
        "Dashboard" -> null
        "Accounts" -> application.getString(R.string.accounts_dashboard)
        "Reports" -> application.getString(R.string.reports_dashboard)
        "Business Units" -> application.getString(R.string.bu_dashboard)
        "Admin" -> application.getString(R.string.admin_dashboard)
        "Budget" -> application.getString(R.string.budgets_dashboard)
        else -> null
    }
    if (screenPath != null) {
        mUrl += deepLinkPath ?: screenPath
    }
    val webView = remember { mutableStateOf<WebView?>(null) }
    val headerText = remember { mutableStateOf("") }
    val density = LocalDensity.current
    // The effect below is keyed on the boolean, not the pixel value, so it runs only when the
    // keyboard appears or disappears and not on every inset change.
    val imeBottom = WindowInsets.ime.getBottom(density)
    // Keep the focused field visible once the keyboard opens.
    LaunchedEffect(imeBottom > 0) {
        if (imeBottom > 0) {
            webView.value?.evaluateJavascript(
                "if(document.activeElement){document.activeElement.scrollIntoView({block:'center'});}",
                null
            )
        }
    }
    // Once the document has started loading, wait for the page; a deep-linked page
    // that never finishes is handed off to the browser instead of a blank screen.
    val documentLoadedAt = remember { mutableLongStateOf(0L) }
    // Keyed on both values. documentLoadedAt is set to a non-zero value by the web view client. If
    // showProgress turns false before the delay ends, the effect restarts and returns at once, so
    // neither branch runs.
    LaunchedEffect(documentLoadedAt.longValue, showProgress.value) {
        if (documentLoadedAt.longValue == 0L || !showProgress.value) return@LaunchedEffect
        // A fallback exists only when a deep link was accepted and the tab has a path. It waits 6
        // s instead of 15 s before giving up.
        val hasFallback = deepLinkPath != null && screenPath != null
        delay(if (hasFallback) 6000 else 15000)
        if (hasFallback) {
            showToastForLong(context, R.string.link_page_unavailable)
            val original = context.intent.data
            // The launching URI is reused unless it is a glance-action one. Otherwise a URL is
            // rebuilt from the text after the first '#' in the path. For example, "/a#/b" gives
            // baseDomain + "/cs/cost/#/b". With no '#', substringAfter returns the whole path.
            val resolved = if (original != null && original.scheme != "glance-action") {
                original
            } else {
                val hash = deepLinkPath!!.substringAfter('#')
                Uri.parse(baseDomain + "/cs/cost/#" + hash)
            }
            openInBrowser(context, resolved)
            context.finish()
        } else {
            showProgress.value = false
            webView.value?.visibility = View.VISIBLE
        }
    }
    // While the loader shows, the existing web view is hidden as a side effect of composition.
    // Something else must set showProgress to false or make the view visible again.
    if (showProgress.value) {
        val insets = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues()
        Column(
            modifier = Modifier
            .background(MaterialTheme.colorScheme.onBackground)
            .padding(
                start = insets.calculateStartPadding(LocalLayoutDirection.current),
                end = insets.calculateEndPadding(LocalLayoutDirection.current),
                bottom = innerPadding.calculateBottomPadding(),
            )) {
            LoaderComposable()
        }
        webView.value?.visibility = View.GONE
    }
    // Connectivity is checked again on every recomposition, so this state is overwritten each time
    // the composable runs.
    noInternet.value = !isConnectedToInternet(context)

    // Sends one analytics event each time noInternet changes to true.
    LaunchedEffect(noInternet.value) {
        if (noInternet.value) {
            AppticsEventsClass.sendModuleNoNetwork(screen, false)
        }
    }
    // When connected, clears both failure flags and shows the loader. It reloads a view that
    // already has a URL, or starts an authorized load of mUrl if it has none. Without a view, only
    // the flags change. When offline, it only shows a toast.
    val reTryNetwork = {
        if (isConnectedToInternet(context)) {
            loadFailed.value = false
            noInternet.value = false
            showProgress.value = true
            val view = webView.value
            if (view != null) {
                view.visibility = View.GONE
                if (!view.url.isNullOrEmpty()) {
                    view.reload()
                } else {
                    scope.launch {
                        loadUrlWithAuthorization(view, mUrl, accountsViewModel)
                    }
                }
            }
        } else {
            showToast(context, context.getString(R.string.no_internet))
        }
    }
    // The no-internet view replaces the whole column, so the AndroidView leaves composition. When
    // the connection returns, the factory builds and loads a new WebView.
    if (noInternet.value) {
        NoInternetStateComposable(onClick = reTryNetwork)
        showProgress.value = false
    } else {
        val insets = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues()
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.onBackground)
                .padding(
                    start = insets.calculateStartPadding(LocalLayoutDirection.current),
                    end = insets.calculateEndPadding(LocalLayoutDirection.current),
                    bottom = innerPadding.calculateBottomPadding(),
                )
        ) {
            // The header shows only when headerText is non-empty; the web view client and JS
            // interface set it.
            if (headerText.value != "") {
                Text(
                    text = headerText.value,
                    modifier = Modifier
                        .background(MaterialTheme.colorScheme.onSurface)
                        .fillMaxWidth()
                        .padding(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 10.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // The factory runs once per entry into composition. It creates the WebView hidden, and
            // the loader timer or the callbacks reveal it later.
            AndroidView(
                factory = { ctx ->
                    val webview = WebView(ctx)
                    webView.value = webview
                    webView.value?.visibility = View.GONE
                    webview.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    isDebugInspectorInfoEnabled = true
                    webview.settings.allowContentAccess = true
                    webview.settings.javaScriptEnabled = true
                    webview.settings.domStorageEnabled = true
                    val webChromeClient = CustomWebChromeClient()
                    val webViewClient = CustomWebViewClientForTab(
                        context,
                        loadFailed,
                        screen,
                        residualSummaryTile,
                        deepLinkPath,
                        webview,
                        documentLoadedAt,
                        navStack,
                        headerText,
                        webView,
                        scope,
                        isLightTheme
                    )
                    scope.launch {
                        loadUrlWithAuthorization(webview, mUrl, accountsViewModel)
                    }
                    if (WebViewSecurity.canExposeBridge(mUrl)) {
                        webView.value?.addJavascriptInterface(
                            WebViewJSInterfaceForTab(accountsViewModel, scope, screen, showProgress, webView, headerText), "Android"
                        )
                    }
                    webView.value?.visibility = View.GONE
                    webView.value?.webViewClient = webViewClient
                    webView.value?.webChromeClient = webChromeClient
                    webview
                },
                update = {
                    webView.value = it
                }
            )
        }
        // Drawn after the column when the web view client sets loadFailed, and it uses the same
        // retry path as the offline view.
        if (loadFailed.value) {
            ErrorComposable(onClick = reTryNetwork)
        }
    }
    // navStack holds visited pages. goBack and pop run only with more than one entry; otherwise
    // the task is sent to the background instead of finishing the activity.
    BackHandler(enabled = false) {
        println(navStack.value)
        if (webView.value != null && navStack.value.isNotEmpty() && navStack.value.size > 1) {
            webView.value?.goBack()
            navStack.value.pop()
        } else {
            context.moveTaskToBack(true)
        }
    }

}

/**
 * Reloads the given view if there is one, then shows mUrl in a toast.
 */
private fun refresh(context: Activity, webview: WebView?, mUrl: String) {
    webview?.reload()
    showToast(context, mUrl)
}
