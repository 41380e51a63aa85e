/*
 * Asks OAuthUtil for an access token and stores it in the shared holder, keeping the previous
 * value when null comes back.
 */
package com.zoho.cloudspend.viewmodel

import com.zoho.cloudspend.network.OAuthUtil
import kotlin.jvm.internal.Ref

internal class AuthorizationTokenFetch(private val helper:OAuthUtil,private val authToken:Ref.ObjectRef<String>) {
    suspend fun update() {
        val token = helper.getAccessToken()
        if (token != null) authToken.element = token
    }
}
