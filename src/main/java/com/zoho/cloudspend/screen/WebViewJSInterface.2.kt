package com.zoho.cloudspend.screen

import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class WebViewJSInterface(
    private val accountsViewModel: CloudSpendViewModel,
    private val scope: CoroutineScope,
    private val screen: String,
    private val showProgress: MutableState<Boolean>,
    private val webview: MutableState<WebView?>,
    private val title: MutableState<String>
) {

    @JavascriptInterface
    fun authorizationValue(): String {
        return accountsViewModel.authorizationToken
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun postMessage(value: String) {
        println("Post message: $value")
        val obj = JSONObject(value)
        if (!showProgress.value && obj.getString("action") == "showLoader" && obj.getString("type") == "big")
            showProgress.setValue(true)
        if (obj.getString("action") == "hideLoader" && obj.getString("type") == "big") {
            // Reveal the web view on the main thread once the page hides its loader
            scope.launch {
                withContext(Dispatchers.Main) {
                    val webview = webview.readWebView()
                    webview?.visibility = View.VISIBLE
                }
            }
            showProgress.setValue(false)
        }
        if(screen !="Admin"){
         if (obj.getString("action") == "showPageTitle" && obj.has("message")) {
            val pageTitle = obj.getString("message")
            title.setValue(pageTitle)
        }
        }
    }
}
