/*
 * Connects WebView file inputs to an activity-result launcher. When the page asks for files, the
 * new callback is stored in shared Compose state and a picker intent is launched. The stored
 * callback stays in that state so the picked Uris can be delivered through it.
 */
package com.zoho.cloudspend.screen

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

class FileChooserWebChromeClient(private val fileChooserCallback: MutableState<ValueCallback<Array<Uri>>?>,
                                 private val fileLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) : WebChromeClient() {

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // Answers any earlier pending callback with null, so that request is closed before the new
        // one replaces it.
        fileChooserCallback.value?.onReceiveValue(null)
        fileChooserCallback.value = filePathCallback
        fileLauncher.launch(fileChooserParams.createIntent())
        // Returning true tells WebView the app handles the chooser itself, so the page waits on
        // filePathCallback.
        return true
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {}
}
