/*
 * WebChromeClient whose progress callback ignores every page-load progress change.
 */
package com.zoho.cloudspend.screen

import android.webkit.WebChromeClient
import android.webkit.WebView

class CustomWebChromeClient : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
    }
}
