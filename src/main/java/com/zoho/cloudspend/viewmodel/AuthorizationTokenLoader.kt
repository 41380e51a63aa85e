/*
 * Runs the token fetch on the IO dispatcher, so the caller suspends rather than blocks until the
 * shared holder is updated.
 */
package com.zoho.cloudspend.viewmodel

import com.zoho.cloudspend.network.OAuthUtil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AuthorizationTokenLoader(private val helper:OAuthUtil,private val authToken:Ref.ObjectRef<String>) {
    suspend fun load() {
        withContext(Dispatchers.IO) {
            // A fresh fetcher is built on each call, but it writes into the caller's holder.
            AuthorizationTokenFetch(helper,authToken).update()
        }
    }
}
