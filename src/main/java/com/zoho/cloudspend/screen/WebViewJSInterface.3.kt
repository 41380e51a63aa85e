package com.zoho.cloudspend.screen

import android.app.Activity
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.viewmodel.WebviewViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class WebViewJSInterface(
    private val accountsViewModel: WebviewViewModel,
    private val scope: CoroutineScope,
    private val activity: Activity,
    private val screen: String,
    private val webviewDelegate: MutableState<WebView>,
    private val showProgressDelegate: MutableState<Boolean>,
    private val navController: NavController,
    private val titleDelegate: MutableState<String>,
) {

    @JavascriptInterface
    fun authorizationValue(): String {
        return accountsViewModel.authorizationToken
    }

    // Handles action messages posted by the web page (loader, navigation and title changes)
    @JavascriptInterface
    fun postMessage(value: String) {
        println("postMessage: $value")
        val jsObject = JSONObject(value)
        if (jsObject.has("action")) {
            val action = jsObject.getString("action")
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
            if (action == "cancelAccountAdd" || action == "saveBuCancel" || action == "saveBudgetCancel" || action == "cancelAnomalyAdd" || action == "cancelBudgetAdd") {
                activity.runOnUiThread {
                    navController.popBackStack()
                }
            }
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
                if(jsObject.optString("message")!="Budget Details"){
                    val message = jsObject.getString("message")
                    setTitle(titleDelegate, message)
                }
            }
        }
    }
}
