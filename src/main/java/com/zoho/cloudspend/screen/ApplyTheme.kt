/*
 * Switches the loaded page between its light and dark styling by running a jQuery script URL in
 * the WebView held in a Compose state. Both functions run the same scripts; they differ only in
 * how the state is read.
 */
package com.zoho.cloudspend.screen

import android.webkit.WebView

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun applyTheme(isLight: Boolean, webView: MutableState<WebView?>) {
    // WebView calls belong on the main thread, so this switch lets any coroutine call the
    // function; a null state value makes the call do nothing.
    withContext(Dispatchers.Main) {
        if (isLight) {
            webView.value?.loadUrl("javascript:(function f() { $(\"html\").removeClass(\"dark-theme\").addClass(\"default-theme\") })()")
        } else {
            webView.value?.loadUrl("javascript:(function f() { $(\"html\").removeClass(\"default-theme\").addClass(\"dark-theme\") })()")
        }
    }
}

// Switches the page's theme class on the html element.
suspend fun applyThemeSuspend(
    isLight: Boolean,
    webview: MutableState<WebView?>
) {
    withContext(Dispatchers.Main) {
        if (isLight)
            webview.readWebView()
                ?.loadUrl("javascript:(function f() { \$(\"html\").removeClass(\"dark-theme\").addClass(\"default-theme\") })()")
        else
            webview.readWebView()
                ?.loadUrl("javascript:(function f() { \$(\"html\").removeClass(\"default-theme\").addClass(\"dark-theme\") })()")
    }
}
