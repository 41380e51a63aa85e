/*
 * Three bridges let page script read an authorization token and post JSON messages that drive the
 * screens' Compose states. Each postMessage reads an "action" key, and with "type" and "message"
 * it sets the progress flag, reveals the WebView and updates the title. The title-bar variant also
 * moves the NavController. Script calls these methods on a WebView background thread, so view and
 * navigation changes are moved to the main thread, while state writes happen in place. The
 * functions at the end are the shared readers and writers.
 */
package com.zoho.cloudspend.screen

import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.compose.runtime.MutableState

import com.zoho.cloudspend.navigation.BottomBarScreen
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

import android.app.Activity
import androidx.navigation.NavController
import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.viewmodel.WebviewViewModel

// "Android" bridge of BaseScreen's WebView.
class WebViewJSInterface(
    private val cloudSpendViewModel: CloudSpendViewModel,
    private val screen: BottomBarScreen,
    private val scope: CoroutineScope,
    private val showProgress: MutableState<Boolean>,
    private val webView: MutableState<WebView?>,
    private val title: MutableState<String>,
    private val isLight: Boolean
) {


    /**
     * Gives the page the view model's token, or an empty string when there is none, so script
     * always receives a string.
     */
    @JavascriptInterface
    fun authorizationValue(): String {
        return cloudSpendViewModel.getAuthorizationToken() ?: ""
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun postMessage(value: String) {
        // A malformed message throws JSONException here, and each getString below throws if its
        // key is missing.
        val jsonObject = JSONObject(value)

        // Only a big loader sets the flag, and only when it is off; for example,
        // {"action":"showLoader","type":"small"} changes nothing.
        if (!showProgress.value) {
            if (jsonObject.getString("action") == "showLoader") {
                if (jsonObject.getString("type") == "big") {
                    showProgress.value = true
                }
            }
        }

        // The Budget and Business Units pages hide the loader after a one second delay.
        val delay =
            if (screen.route == "Checks" || screen.route == "Business Units") 1000L else 0L
        // Every message is posted to the main looper, whatever its action. The route test and
        // delay are fixed before the post, and the hideLoader check runs only when the post fires.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            if (jsonObject.getString("action") == "hideLoader") {
                if (jsonObject.getString("type") == "big") {
                    // Only a big hideLoader both reveals the WebView and clears the flag.
                    scope.launch {
                        withContext(Dispatchers.Main) {
                            webView.value?.visibility = View.VISIBLE
                        }
                    }
                    showProgress.value = false
                }
            }
        }, delay)

        // Page titles sent by the web app are shown everywhere except on the Admin screen.
        if (screen.route != "Admin") {
            // A showPageTitle without a "message" key leaves the title unchanged.
            if (jsonObject.getString("action") == "showPageTitle") {
                if (jsonObject.has("message")) {
                    val message = jsonObject.getString("message")
                    title.value = message
                }
            }
        }

        // Reapplies the theme classes after every message, whatever its action. isLight is fixed
        // when the bridge is built, so a later theme change needs a new bridge.
        scope.launch {
            withContext(Dispatchers.Main) {
                if (isLight) {
                    webView.value?.loadUrl("javascript:(function f() { $(\"html\").removeClass(\"dark-theme\").addClass(\"default-theme\") })()")
                } else {
                    webView.value?.loadUrl("javascript:(function f() { $(\"html\").removeClass(\"default-theme\").addClass(\"dark-theme\") })()")
                }
            }
        }
    }
}

// "Android" bridge of the tab WebView (WebviewScreenContent).
class WebViewJSInterfaceForTab(
    private val accountsViewModel: CloudSpendViewModel,
    private val scope: CoroutineScope,
    private val screen: String,
    private val showProgress: MutableState<Boolean>,
    private val webview: MutableState<WebView?>,
    private val title: MutableState<String>
) {

    /**
     * Same fallback as the other bridge: the token, or an empty string.
     */
    @JavascriptInterface
    fun authorizationValue(): String {
        return accountsViewModel.getAuthorizationToken() ?: ""
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun postMessage(value: String) {
        println("Post message: $value")
        val obj = JSONObject(value)
        // Conditions run left to right, so "type" is read only when the flag is off and the action
        // is showLoader.
        if (!showProgress.value && obj.getString("action") == "showLoader" && obj.getString("type") == "big")
            showProgress.value = true
        // Unlike WebViewJSInterface, a big hideLoader is handled at once with no delayed post, and
        // no theme script is run.
        if (obj.getString("action") == "hideLoader" && obj.getString("type") == "big") {
            // Reveal the web view on the main thread once the page hides its loader
            scope.launch {
                withContext(Dispatchers.Main) {
                    webview.readWebView()?.visibility = View.VISIBLE
                }
            }
            showProgress.value = false
        }
        // On the Admin screen, titles posted by the page are ignored.
        if(screen !="Admin"){
         if (obj.getString("action") == "showPageTitle" && obj.has("message")) {
            val pageTitle = obj.getString("message")
            title.value = pageTitle
        }
        }
    }
}

// "Android" bridge of the title-bar WebView pages (WebviewScreenContentWithTitle).
class WebViewJSInterfaceWithTitle(
    private val accountsViewModel: WebviewViewModel,
    private val scope: CoroutineScope,
    private val activity: Activity,
    private val screen: String,
    private val webviewDelegate: MutableState<WebView?>,
    private val showProgressDelegate: MutableState<Boolean>,
    private val navController: NavController,
    private val titleDelegate: MutableState<String>,
) {

    @JavascriptInterface
    fun authorizationValue(): String {
        // Returns the WebviewViewModel token as it is, with no empty-string fallback in this
        // class.
        return accountsViewModel.getAuthorizationToken()
    }

    // Handles action messages posted by the web page (loader, navigation and title changes)
    @JavascriptInterface
    fun postMessage(value: String) {
        println("postMessage: $value")
        val jsObject = JSONObject(value)
        // A message without an "action" key is parsed and then ignored.
        if (jsObject.has("action")) {
            val action = jsObject.getString("action")
            // optString gives an empty string when "type" is missing, so the save checks below
            // just fail, while the loader checks use getString and throw.
            val type = jsObject.optString("type")
            if (action == "hideLoader" && jsObject.getString("type") == "big") {
                scope.launch {
                    withContext(Dispatchers.Main) {
                        getWebView(webviewDelegate)?.visibility = View.VISIBLE
                    }
                }
                setShowProgress(showProgressDelegate, false)
            }
            if (action == "showLoader" && jsObject.getString("type") == "big") {
                setShowProgress(showProgressDelegate, true)
            }
            // Each of these cancel actions pops one back-stack entry on the UI thread, since
            // navigation cannot run on the bridge thread.
            if (action == "cancelAccountAdd" || action == "saveBuCancel" || action == "saveBudgetCancel" || action == "cancelAnomalyAdd" || action == "cancelBudgetAdd") {
                activity.runOnUiThread {
                    navController.popBackStack()
                }
            }
            // At most one save navigation fires per message; saveAnomalyAdd goes to the Budget
            // route, the same as saveBudgetAdd.
            if (action == "saveAccountAdd" && type == "success") {
                activity.runOnUiThread {
                    navController.navigate(Screen.Home.route)
                }
            } else if (action == "saveBuAdd" && type == "success") {
                activity.runOnUiThread {
                    navController.navigate(Screen.BU.route)
                }
            } else if (action == "saveBudgetAdd" && type == "success") {
                activity.runOnUiThread {
                    navController.navigate(Screen.Budget.route)
                }
            } else if (action == "saveAnomalyAdd" && type == "success") {
                activity.runOnUiThread {
                    navController.navigate(Screen.Budget.route)
                }
            }
            if (screen != "Admin" && jsObject.getString("action") == "showPageTitle") {
                // A "Budget Details" title is skipped, so the bar keeps its current text. When
                // "message" is absent, optString yields an empty string that passes this check,
                // and getString then throws.
                if(jsObject.optString("message")!="Budget Details"){
                    val message = jsObject.getString("message")
                    setTitle(titleDelegate, message)
                }
            }
        }
    }
}

// Reads and writes of the screens' delegated Compose states, as the JS interfaces and theme
// helpers call them.
internal fun MutableState<WebView?>.readWebView(): WebView? = value

/**
 * Generic over the state's WebView type, it returns the held view or null.
 */
internal fun <T : WebView?> getWebView(webviewDelegate: MutableState<T>): WebView? = webviewDelegate.value

/**
 * Writes on the calling thread; Compose observes the change through its snapshot state.
 */
internal fun setShowProgress(showProgressDelegate: MutableState<Boolean>, value: Boolean) {
    showProgressDelegate.value = value
}

/**
 * Same direct write as setShowProgress, replacing the whole title.
 */
internal fun setTitle(titleDelegate: MutableState<String>, value: String) {
    titleDelegate.value = value
}
