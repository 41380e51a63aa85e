/*
 * Returns the current access token straight from OAuthUtil, passing null through and storing
 * nothing.
 */
package com.zoho.cloudspend.viewmodel

import com.zoho.cloudspend.network.OAuthUtil

internal class GetAuthorizationHeaderToken(private val helper:OAuthUtil) {
    suspend operator fun invoke(): String? {
        return helper.getAccessToken()
    }
}
