/*
 * Fetches an access token on the IO dispatcher and hands it back by writing it into the given
 * reference holder.
 */
package com.zoho.cloudspend.viewmodel

import com.zoho.cloudspend.network.OAuthUtil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchAuthToken(token: Ref.ObjectRef<String>, helper: OAuthUtil) {
    withContext(Dispatchers.IO) {
        token.element = helper.getAccessToken()
    }
}
