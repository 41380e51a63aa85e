package com.zoho.cloudspend.screen

import android.webkit.WebView
import com.zoho.cloudspend.viewmodel.WebviewViewModel
import kotlin.jvm.internal.Ref

suspend fun loadUrlWithAuthorization(
    view: WebView,
    url: Ref.ObjectRef<String>,
    accountsViewModel: WebviewViewModel,
) {
    // The header is fetched on every call, before the load starts.
    val authorizationHeader =  accountsViewModel.getAuthorizationHeader()
    view.loadUrl(url.element, authorizationHeader)
}
