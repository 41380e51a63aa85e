package com.zoho.cloudspend.screen

import android.net.Uri
import android.webkit.WebView

import com.zoho.cloudspend.util.baseDomain
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel

import com.zoho.cloudspend.viewmodel.WebviewViewModel

suspend fun loadUrlWithAuthorization(
    view: WebView,
    url: String,
    model: CloudSpendViewModel
) {
    view.loadUrl(url, model.getAuthorizationHeader())
}

/**
 * Loads whatever mUrl returns when called, sending the authorization headers with the request.
 */
suspend fun loadUrlWithAuthorization(
    view: WebView,
    mUrl: () -> String,
    accountsViewModel: CloudSpendViewModel
) {
    view.loadUrl(mUrl(), accountsViewModel.getAuthorizationHeader())
}

suspend fun loadUrlWithAuthorization(view: WebView, url: String, accountsViewModel: WebviewViewModel) {
    // Pages off the base domain's host (Terms, Privacy on the vendor's site) get no headers.
    if (Uri.parse(url).host != Uri.parse(baseDomain).host) return view.loadUrl(url)
    val authToken = accountsViewModel.getAuthorizationHeader()

    view.loadUrl(
        url,
        authToken
    )
}

suspend fun loadUrlWithAuthorization(
    view: WebView,
    url: () -> String,
    accountsViewModel: WebviewViewModel,
) {
    // The header is fetched on every call, before the load starts.
    val authorizationHeader =  accountsViewModel.getAuthorizationHeader()
    view.loadUrl(url(), authorizationHeader)
}
