package com.zoho.cloudspend.network

import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import com.zoho.accounts.zohoaccounts.UserData

/**
 * Provides an interface to perform all OAuth operations
 *
 */
interface OAuthUtil {

    fun init()
    /**
     * In OAuthUtilImpl this blocks and returns a complete Authorization header value, or null.
     */
    fun getAccessToken(): String?
    fun getSDK(): IAMOAuth2SDK
    suspend fun getToken(): String?
    suspend fun getCurrentUser(): UserData?
    fun getProfileImage():String
    fun isLoggedIn(): Boolean
    /**
     * Fetches the current user's token; the callback gets the result.
     */
    fun getAuthToken(callback: IAMTokenCallback)
    /**
     * As getAuthToken(callback) while isLoggedIn; otherwise the callback gets a failure at once.
     */
    fun getAuthToken(isLoggedIn: Boolean, callback: IAMTokenCallback)
}
