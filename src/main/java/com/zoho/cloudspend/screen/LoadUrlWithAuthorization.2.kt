package com.zoho.cloudspend.screen

import android.webkit.WebView
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel
import kotlin.jvm.internal.Ref

suspend fun loadUrlWithAuthorization(
    view: WebView,
    mUrl: Ref.ObjectRef<String>,
    accountsViewModel: CloudSpendViewModel
) {
    view.loadUrl(mUrl.element, accountsViewModel.getAuthorizationHeader())
}
