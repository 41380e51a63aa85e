/*
 * Switches the loaded page between themes by running script in the WebView that changes the
 * classes on its html element.
 */
package com.zoho.cloudspend.screen

import android.webkit.WebView

import androidx.compose.runtime.MutableState

fun applyWebViewTheme(currentTheme: Boolean, webviewDelegate: MutableState<WebView>) {
    // True selects default-theme and false selects dark-theme; the `?.` call skips the script when
    // getWebView yields null.
    if (currentTheme) {
        getWebView(webviewDelegate)?.loadUrl("javascript:(function f() { $(\"html\").removeClass(\"dark-theme\").addClass(\"default-theme\") })()")
    }
    else {
        getWebView(webviewDelegate)?.loadUrl("javascript:(function f() { $(\"html\").removeClass(\"default-theme\").addClass(\"dark-theme\") })()")
    }
}
