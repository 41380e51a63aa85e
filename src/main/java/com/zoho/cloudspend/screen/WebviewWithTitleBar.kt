/*
 * Shows a web page inside a Compose screen with a top app bar, choosing the bar title and the page
 * path from the screen key and loading it in a WebView with authorization. WebviewScreenWithTitle
 * builds the Scaffold and hands its inner padding to WebviewScreenContentWithTitle, which owns the
 * WebView and its loading, no-internet, load-failed, header-text and URL-stack state. That state
 * is held in remembered MutableState objects passed whole to CustomWebViewClientWithTitle and
 * WebViewJSInterfaceWithTitle, so the page client and the JavaScript bridge can change what
 * Compose draws. Back presses first walk back through the URL stack and then fall through to
 * backTrackToHome, which pops, finishes the activity or goes home depending on the screen.
 */
package com.zoho.cloudspend.screen

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.isDebugInspectorInfoEnabled
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.apptics.analytics.AppticsAnalytics
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.R
import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.ui.ErrorComposable
import com.zoho.cloudspend.ui.LoaderComposable
import com.zoho.cloudspend.ui.NoInternetStateComposable
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.Constants
import com.zoho.cloudspend.util.DeepLinks
import com.zoho.cloudspend.util.WebViewSecurity
import com.zoho.cloudspend.util.baseDomain
import com.zoho.cloudspend.util.hasCreatePermission
import com.zoho.cloudspend.util.isConnectedToInternet
import com.zoho.cloudspend.util.isDarkTheme
import com.zoho.cloudspend.util.showToast
import com.zoho.cloudspend.util.showToastForLong
import com.zoho.cloudspend.viewmodel.WebviewViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Stack

/**
 * Builds the title bar and passes the Scaffold's inner padding to the content composable, which
 * uses only its top value.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WebviewScreenWithTitle(
    navController: NavController,
    screen: String,
    entityId: String?,
    accountsViewModel: WebviewViewModel = hiltViewModel()
) {
    // Unknown screen keys give an empty title; the content composable's URL switch also leaves
    // such keys on the plain baseDomain, so both switches must gain a new key together.
    val pageTitle = when(screen) {
        Constants.ANOMALY_DETAILS -> {
            stringResource(R.string.anomaly_details_header)
        }
        Constants.BUDGET_DETAILS -> {
            stringResource(R.string.budget_details_header)
        }
        Constants.BUDGET_ADD -> {
            stringResource(R.string.configure_budget)
        }
        Constants.ACCOUNTS_ADD -> {
            stringResource(R.string.integrate_account)
        }
        Constants.ANOMALY_ADD -> {
            stringResource(R.string.configure_anomaly)
        }
        Constants.BUSINESSUNIT_ADD -> {
            stringResource(R.string.configure_cost_centers)
        }
        Constants.AUTOMATION_ADD -> {
            stringResource(R.string.configure_governance)
        }
        Constants.AUTOMATION_DETAILS -> {
            stringResource(R.string.governance_details_header)
        }
        Constants.REPORTS_DASHBOARD -> {
            stringResource(R.string.tabview_reports)
        }
        Constants.ADMIN_Dashboard ->{
            stringResource(R.string.tabview_admin)
        }
        Constants.TERMS -> {
            stringResource(R.string.terms)
        }
        Constants.PRIVACY -> {
            stringResource(R.string.privacy_policy)
        }
        else -> ""
    }
    // Needed by backTrackToHome to finish the activity when no back stack entry sits under this
    // one.
    val activity = LocalActivity.current as Activity
    val layoutDirection = LocalLayoutDirection.current
    // Despite its name, this unites the display cutout with the system bars, so start and end
    // padding also clear a side cutout, while top and bottom below take only the system bars.
    val systemBarsPaddingValues = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues()
    val paddingValues = PaddingValues(
        start = systemBarsPaddingValues.calculateStartPadding(layoutDirection),
        top = WindowInsets.systemBars.asPaddingValues().calculateTopPadding(),
        end = systemBarsPaddingValues.calculateEndPadding(layoutDirection),
        bottom = WindowInsets.systemBars.asPaddingValues().calculateBottomPadding()
    )

    // The bar's insets reserve start, top and end but no bottom, and the content places its own
    // bottom padding.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = pageTitle,
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                },
                navigationIcon = {
                    IconButton(onClick = {
                        backTrackToHome(navController, screen, activity)
                    }) {
                        // The content description is the raw screen key, not a string resource.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = screen,
                            tint = colorResource(R.color.appColor)
                        )
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                ),
                windowInsets = WindowInsets(
                    left = paddingValues.calculateStartPadding(layoutDirection),
                    top = paddingValues.calculateTopPadding(),
                    right = paddingValues.calculateEndPadding(layoutDirection)
                )
            )
        },
        containerColor = MaterialTheme.colorScheme.onSurface
    ){ it ->
        WebviewScreenContentWithTitle(navController, screen, accountsViewModel, entityId, it)
    }
}

/**
 * Owns the WebView and the state shared with its client and bridge; the URL is rebuilt on every
 * recomposition from the screen key, entityId and any deep-link path.
 */
@Composable
fun WebviewScreenContentWithTitle(
    navController: NavController,
    screen: String,
    accountsViewModel: WebviewViewModel,
    entityId: String?,
    insets: PaddingValues
) {
    // Holds the page's pending file-chooser callback between onShowFileChooser and the activity
    // result; it is cleared after each result so one callback is answered once.
    var fileValueCallback: ValueCallback<Array<Uri>>? by remember { mutableStateOf(null) }
    val fileChooserLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val data = result.data
        val uri = data?.data
        // Only an OK result with a URI is passed on; any other outcome answers null, which tells
        // the WebView the pick was cancelled so the page is not left waiting.
        if (result.resultCode == Activity.RESULT_OK && uri != null) { // Check if URI is not null
            fileValueCallback?.onReceiveValue(arrayOf(uri))
        } else {
            fileValueCallback?.onReceiveValue(null) // Handle null result
        }
        fileValueCallback = null
    }
    val cloudSpendApplication = CloudSpendApplication.getInstance()
    // Starts from baseDomain and gets a path appended below; for example REPORTS_DASHBOARD with no
    // deep link becomes baseDomain plus the reports_dashboard string.
    var URL = baseDomain
    // A deep link into Reports or Admin leaves its page on the intent (webPath), taken once.
    val intent = (LocalActivity.current as Activity).intent
    // remember makes the read-and-remove run once; a path is kept only if DeepLinks.belongsToTab
    // accepts it for this screen, and removing the extra stops a later screen from reading it
    // again.
    val deepLinkPath = remember { intent.getStringExtra("webPath")?.takeIf { DeepLinks.belongsToTab(it, screen) }?.also { intent.removeExtra("webPath") } }
    // Kept as the MutableState object, not just the value, so the JavaScript bridge can write it.
    val loadingDelegate = remember {
        mutableStateOf(true)
    }
    var loading by loadingDelegate
    var noInternet by remember{
        mutableStateOf(false)
    }
    // Passed whole to the web client, which sets it on main-frame errors so the error composable
    // shows.
    val loadFailedDelegate = remember{
        mutableStateOf(false)
    }
    var loadFailed by loadFailedDelegate
    val isLightTheme = !isDarkTheme()
    // The web client pushes visited URLs here; push and pop change the Stack in place and do not
    // by themselves trigger recomposition.
    val screenStackDelegate = remember {
        mutableStateOf(Stack<String>())
    }
    var screenStack by screenStackDelegate
    // Written by the web client and the bridge; an empty string hides the header band.
    val headerTextDelegate = remember {
        mutableStateOf("")
    }
    var headerText by headerTextDelegate
    // No else branch: any screen not listed keeps the bare baseDomain.
    when(screen){
        Constants.ANOMALY_ADD -> { URL += cloudSpendApplication.getString(R.string.anomaly_add)
        }
        Constants.ACCOUNTS_ADD -> { URL += cloudSpendApplication.getString(R.string.accounts_add)
        }
        Constants.ANOMALY_DETAILS -> {
            // entityId is expected as two parts joined by a slash; for "12/34" the split gives
            // ["12","34"], which fill the two slots of the anomaly_details format.
            val split = entityId?.split("/")
            URL += String.format(cloudSpendApplication.getString(R.string.anomaly_details), split?.get(0) ,split?.get(1))
        }
        Constants.BUDGET_ADD -> { URL += cloudSpendApplication.getString(R.string.budgets_add)
        }
        Constants.AUTOMATION_ADD -> { URL += cloudSpendApplication.getString(R.string.governance_add)
        }
        Constants.AUTOMATION_DETAILS -> { URL += String.format(cloudSpendApplication.getString(R.string.governance_details), entityId)
        }
        Constants.BUSINESSUNIT_ADD -> { URL += cloudSpendApplication.getString(R.string.bu_add)
        }
        Constants.BUDGET_DETAILS -> { URL += String.format(cloudSpendApplication.getString(R.string.budget_details), entityId)
        }
        // A deep-link path from the intent replaces the default dashboard path; the same holds for
        // Admin below.
        Constants.REPORTS_DASHBOARD -> { URL += deepLinkPath ?: cloudSpendApplication.getString(R.string.reports_dashboard)
        }
        Constants.ADMIN_Dashboard -> { URL += deepLinkPath ?: cloudSpendApplication.getString(R.string.admin_dashboard)
        }
        Constants.TERMS -> {
            // Terms and Privacy drop baseDomain and start from a host passed through
            // IAMOAuth2SDK.transformURL, then add the page path.
            URL = IAMOAuth2SDK.getInstance(cloudSpendApplication)
                .transformURL("https://www.vendor.example").toString()
            URL += cloudSpendApplication.getString(R.string.terms_url)
        }
        Constants.PRIVACY -> {
            URL = IAMOAuth2SDK.getInstance(cloudSpendApplication)
                .transformURL("https://www.vendor-suite.example").toString()
            URL += cloudSpendApplication.getString(R.string.privacy_policy_url)
        }
    }
    // Set by the AndroidView factory and update, and read by effects, refresh, the back handler,
    // the client and the bridge.
    val webViewDelegate = remember {
        mutableStateOf<WebView?>(null)
    }
    var webView:WebView? by webViewDelegate
    // Pixel height of the keyboard inset; any value above zero counts as the keyboard being open.
    val imeBottom = WindowInsets.ime.getBottom(LocalDensity.current)
    val keyboardVisible = imeBottom > 0

    // Keep the focused field visible when the keyboard opens
    LaunchedEffect(keyboardVisible) {
        // The effect is keyed on the open/closed flag, not the pixel value, so it runs once per
        // open instead of on every frame of the inset animation.
        if (imeBottom > 0) {
            val scrollScript = "if(document.activeElement){" +
                    "document.activeElement.scrollIntoView({block:'center'});}"
            webView?.evaluateJavascript(scrollScript, null)
        }
    }
    // While loading, the loader is drawn and the WebView is hidden rather than removed, so the
    // page keeps loading underneath.
    if (loading) {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.onBackground)
                .padding(
                    start = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues().calculateStartPadding(LocalLayoutDirection.current),
                    top = insets.calculateTopPadding(),
                    end = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues().calculateEndPadding(LocalLayoutDirection.current),
                    bottom = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues().calculateBottomPadding(),
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LoaderComposable()
        }
        webView?.visibility = View.GONE
    }
    val scope = rememberCoroutineScope()
    val activity = LocalActivity.current as Activity
    // Host of the initial URL, handed to the web client to tell same-host pages from others; for
    // Terms and Privacy it is the transformed host.
    val documentHost = Uri.parse(URL).host
    val createScreens = setOf(
        Constants.ACCOUNTS_ADD, Constants.BUSINESSUNIT_ADD, Constants.BUDGET_ADD,
        Constants.ANOMALY_ADD, Constants.AUTOMATION_ADD,
    )
    // Re-checked on every recomposition, so regaining the network on any redraw brings the web
    // column back.
    noInternet = !isConnectedToInternet(activity)
    val isCreateScreen = screen in createScreens
    // Sends the no-network analytics event each time noInternet turns true, tagged with whether
    // this is a create screen.
    LaunchedEffect(noInternet) {
        if (noInternet)
            AppticsEventsClass.sendModuleNoNetwork(screen, isCreateScreen)
    }
    // Guards against leaving twice, since both the fallback timer and the web client can call
    // leaveWithoutPermission.
    var hasLeftPage by remember { mutableStateOf(false) }
    // Shows a create-permission or page-permission toast, then pops back if an entry lies beneath,
    // else finishes the activity.
    val leaveWithoutPermission: () -> Unit = {
        if (!hasLeftPage) {
            hasLeftPage = true
            showToastForLong(activity,
                if (isCreateScreen) R.string.no_create_permission
                else R.string.no_page_permission)
            if (navController.previousBackStackEntry != null)
                navController.popBackStack()
            else activity.finish()
        }
    }
    // Zero means the document has not loaded yet; the web client stores a load time through this
    // delegate.
    val documentLoadedAtDelegate = remember { mutableLongStateOf(0L) }
    var documentLoadedAt by documentLoadedAtDelegate
    // Fallback: reveal the page if the loader is still showing 15 seconds after the document loaded
    LaunchedEffect(documentLoadedAt, loading) {
        if (documentLoadedAt != 0L && loading) {
            delay(15000)
            // On a create screen without create permission the timeout leaves the page instead of
            // revealing it.
            if (isCreateScreen && !hasCreatePermission) {
                leaveWithoutPermission()
            } else {
                loading = false
                webView?.visibility = View.VISIBLE
            }
        }
    }

    // Used by the no-internet and error composables; offline it only shows a toast, online it
    // clears the error flags, shows the loader and retries.
    val refreshWebView: () -> Unit = {
        if(isConnectedToInternet(activity)) {
            loadFailed = false
            noInternet = false
            loading = true
            webView?.let {
                it.visibility = View.GONE
                // An empty url means no page was ever committed, so the authorized load is run
                // again instead of reload.
                if (it.url.isNullOrEmpty()) {
                    scope.launch {
                        loadUrlWithAuthorization(it, URL, accountsViewModel)
                    }
                } else {
                    it.reload()
                }
            }
        }
        else{
            val message = activity.getString(R.string.no_internet)
            showToast(activity, message)
        }
    }
    // The no-internet view replaces the whole web column, so the WebView leaves composition and
    // the factory builds a new one once the network returns.
    if(noInternet) {
        NoInternetStateComposable(refreshWebView)
        // Cleared so the loader does not stay drawn over the no-internet view.
        loading = false
    }else {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.tertiary)
                .padding(
                    start = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues().calculateStartPadding(LocalLayoutDirection.current),
                    top = insets.calculateTopPadding(),
                    end = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues().calculateEndPadding(LocalLayoutDirection.current),
                    bottom = WindowInsets.displayCutout.union(WindowInsets.systemBars).union(WindowInsets.ime).asPaddingValues().calculateBottomPadding(),
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Shows a bold band above the page when the client or bridge has set header text; the
            // back handler clears it.
            if(headerText!=""){
                Text(
                    text = headerText,
                    modifier = Modifier
                        .background(MaterialTheme.colorScheme.onSurface)
                        .fillMaxWidth()
                        .padding(14.dp, 10.dp, 14.dp, 10.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // The factory runs each time this AndroidView enters composition; update only
            // refreshes the shared reference.
            AndroidView(
                factory = {
                    WebView(it).apply {
                        // Published at once so the effects above can reach the view while it is
                        // still being set up.
                        webView = this
                        webView?.visibility = View.GONE
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        settings.apply {
                            javaScriptEnabled = true
                            allowContentAccess = true
                            domStorageEnabled = true
                        }
                        isDebugInspectorInfoEnabled = true
                        val customWebChromeClient = object : WebChromeClient() {
                            override fun onShowFileChooser(
                                view: WebView?,
                                filePathCallback: ValueCallback<Array<Uri>>?,
                                fileChooserParams: FileChooserParams?
                            ): Boolean {
                                // Returns false when no params or intent exist, so the WebView
                                // treats the chooser as not shown; otherwise the callback is
                                // stored for the result handler.
                                val intent = fileChooserParams?.createIntent() ?: return false
                                fileValueCallback = filePathCallback
                                fileChooserLauncher.launch(intent)
                                return true
                            }
                        }
                        // Same-host pages (documentHost), the unauthorised-page exit, the URL
                        // stack, the load time and main-frame errors are kept by this client.
                        val customWebViewClient = CustomWebViewClientWithTitle(
                            activity, documentHost, leaveWithoutPermission, screen,
                            documentLoadedAtDelegate, screenStackDelegate, headerTextDelegate,
                            webViewDelegate, scope, isLightTheme, loadFailedDelegate, isCreateScreen
                        )
                        @Suppress("DEPRECATION")
                        settings.allowFileAccess = true
                        // Runs in the remembered scope, so the load is cancelled if this
                        // composable leaves composition before it finishes.
                        scope.launch {
                            loadUrlWithAuthorization(this@apply, URL, accountsViewModel)
                        }
                        webView = this
                        // The bridge, named "Android" in page scripts, is attached only when
                        // WebViewSecurity.canExposeBridge accepts the URL; it can clear the loader
                        // and set the header through the delegates it is given.
                        if (WebViewSecurity.canExposeBridge(URL)) {
                            webView?.addJavascriptInterface(WebViewJSInterfaceWithTitle(
                                accountsViewModel, scope, activity, screen, webViewDelegate,
                                loadingDelegate, navController, headerTextDelegate
                            ), "Android")
                        }
                        webView?.visibility = View.GONE
                        loading = true
                        // Only Terms and Privacy have their page header stripped.
                        if(screen == Constants.TERMS || screen == Constants.PRIVACY){
                            scope.launch {
                                hidePageHeader(webView)
                            }
                        }
                        webView?.webViewClient = customWebViewClient
                        webView?.webChromeClient = customWebChromeClient

                        // Asks the analytics SDK to show its default device-tracking consent each
                        // time a WebView is built.
                        AppticsAnalytics.showDefaultDeviceTrackingConsent(
                            activity,
                            true
                        )
                    }
                },
                update = { webView = it }
            )
        }

        // Drawn after the web column, so the error view lies over the page while loadFailed is
        // true.
        if(loadFailed) {
            ErrorComposable(refreshWebView)
        }
    }
    // With two or more URLs in the stack, back goes to the previous page and pops one; for stack
    // [A, B] back returns to A and leaves [A], and the next back leaves the screen.
    BackHandler {
        if (webView != null && screenStack.isNotEmpty() && screenStack.size > 1) {
            webView?.goBack()
            screenStack.pop()
            headerText = ""
            return@BackHandler
        } else
            backTrackToHome(navController, screen, activity)
        // Reached only on the leave path; drops the reference to the WebView being left.
        webView = null
    }
}
/**
 * Injects a style that hides the listed header selectors, removes matching elements now, and
 * installs one MutationObserver, flagged on window, that removes them again whenever they are
 * added later; repeat calls add another style but no second observer.
 */
fun hidePageHeader(view: WebView?) {
    view?.evaluateJavascript(
        "(function f() {" +
                "var sel = 'header, #commonHeader, #abheader-new, .abheader, #header-topsec, #header-mainsec, .com-banner, .zw-promo-top, .zw-global-header, .zw-product-header';" +
                "var s = document.createElement('style');" +
                "s.innerHTML = sel + ' { display: none !important; } html, body { margin-top: 0 !important; padding-top: 0 !important; }';" +
                "(document.head || document.documentElement).appendChild(s);" +
                "var strip = function() {" +
                "  document.querySelectorAll(sel).forEach(function(el) { if (el && el.parentNode) { el.parentNode.removeChild(el); } });" +
                "};" +
                "strip();" +
                "if (!window.__meHeaderObs) {" +
                "  window.__meHeaderObs = new MutationObserver(strip);" +
                "  window.__meHeaderObs.observe(document.documentElement, { childList: true, subtree: true });" +
                "}" +
                "})()", null
    )
}
/**
 * Chooses where back leads by screen key: detail screens and dashboards pop or finish, Terms and
 * Privacy always pop, and every other key navigates to the Home route.
 */
private fun backTrackToHome(
    navController: NavController,
    screen: String,
    activity: Activity
) {
    when (screen) {
        Constants.AUTOMATION_DETAILS, Constants.ANOMALY_DETAILS, Constants.BUDGET_DETAILS -> {
            if (navController.previousBackStackEntry != null)
                navController.popBackStack()
            else activity.finish()
        }

        // Dashboards send a cancel analytics event, Admin or Reports, before leaving the same way
        // detail screens do.
        Constants.REPORTS_DASHBOARD, Constants.ADMIN_Dashboard -> {
            val appticsEvent = when (screen) {
                Constants.ADMIN_Dashboard ->  {
                    AppticsEventsClass.Admin_Cancel_Tapped
                }
                else -> {
                    AppticsEventsClass.Reports_Cancel_Tapped
                }
            }
            AppticsEventsClass.sendEventToApptics(appticsEvent)
            if (navController.previousBackStackEntry != null)
                navController.popBackStack()
            else activity.finish()
        }

        Constants.TERMS, Constants.PRIVACY -> {
            navController.popBackStack()
        }

        else -> {
            navController.navigate(Screen.Home.route)
        }
    }
}
/**
 * Compares URLs ignoring one trailing slash: "x/y/" matches "x/y", but "x/y//" trims to "x/y/" and
 * does not; an empty stack gives false.
 */
fun isUrlAlreadyInStack(stack: List<String>, newUrl: String): Boolean {
    fun normalizeUrl(url: String): String = if (url.endsWith('/')) url.dropLast(1) else url
    val normalizedNew = normalizeUrl(newUrl)
    return stack.any { normalizeUrl(it) == normalizedNew }
}
