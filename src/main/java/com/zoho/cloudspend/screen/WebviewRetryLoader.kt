package com.zoho.cloudspend.screen

import android.webkit.WebView

import com.zoho.cloudspend.viewmodel.CloudSpendViewModel

import kotlin.jvm.internal.Ref

/**
 * Loads whatever mUrl holds when called, sending the authorization headers with the request.
 */
internal suspend fun loadUrlWithAuthorization(
    view: WebView,
    mUrl: Ref.ObjectRef<String>,
    accountsViewModel: CloudSpendViewModel
) {
    view.loadUrl(mUrl.element, accountsViewModel.getAuthorizationHeader())
}
