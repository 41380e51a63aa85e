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

class WebViewJSInterface(
    private val cloudSpendViewModel: CloudSpendViewModel,
    private val screen: BottomBarScreen,
    private val scope: CoroutineScope,
    private val showProgress: MutableState<Boolean>,
    private val webView: MutableState<WebView?>,
    private val title: MutableState<String>,
    private val isLight: Boolean
) {


    @JavascriptInterface
    fun authorizationValue(): String {
        return cloudSpendViewModel.authorizationToken
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun postMessage(value: String) {
        val jsonObject = JSONObject(value)

        if (!showProgress.value) {
            if (jsonObject.getString("action") == "showLoader") {
                if (jsonObject.getString("type") == "big") {
                    showProgress.value = true
                }
            }
        }

        // The Budget and Business Units pages hide the loader after a one second delay.
        val delay =
            if (screen.route == "Budget" || screen.route == "Business Units") 1000L else 0L
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            if (jsonObject.getString("action") == "hideLoader") {
                if (jsonObject.getString("type") == "big") {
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
            if (jsonObject.getString("action") == "showPageTitle") {
                if (jsonObject.has("message")) {
                    val message = jsonObject.getString("message")
                    title.value = message
                }
            }
        }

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
