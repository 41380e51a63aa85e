package com.zoho.cloudspend.screen

import android.webkit.WebView

import com.zoho.cloudspend.viewmodel.CloudSpendViewModel

suspend fun loadUrlWithAuthorization(
    view: WebView,
    url: String,
    model: CloudSpendViewModel
) {
    view.loadUrl(url, model.getAuthorizationHeader())
}
