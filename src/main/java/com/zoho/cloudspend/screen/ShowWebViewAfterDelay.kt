/*
 * Reveals the WebView 5000 ms after the call by posting a task to a main-looper Handler.
 */
package com.zoho.cloudspend.screen

import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showWebViewAfterDelay(webviewDelegate: MutableState<WebView>) {
    withContext(Dispatchers.Main) {
        val mainHandler = Handler(Looper.getMainLooper())
        // Posting returns at once, so cancelling the calling coroutine does not stop the reveal.
        mainHandler.postDelayed({
            getWebView(webviewDelegate)?.visibility = View.VISIBLE
        }, 5000)
    }
}
