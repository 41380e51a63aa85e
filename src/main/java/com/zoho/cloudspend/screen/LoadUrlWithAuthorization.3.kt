package com.zoho.cloudspend.screen

import android.webkit.WebView

import com.zoho.cloudspend.viewmodel.WebviewViewModel

suspend fun loadUrlWithAuthorization(view: WebView, url: String, accountsViewModel: WebviewViewModel) {
    val authToken = accountsViewModel.getAuthorizationHeader()

    view.loadUrl(
        url,
        authToken
    )
}
