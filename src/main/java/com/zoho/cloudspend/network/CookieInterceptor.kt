/*
 * OkHttp interceptor that adds a user agent header and an Authorization header to each outgoing
 * request. The token comes from OAuthUtil.getAccessToken, which blocks until the SDK answers.
 */
package com.zoho.cloudspend.network

import com.zoho.cloudspend.util.UrlUtils
import okhttp3.Interceptor
import okhttp3.Response

class CookieInterceptor(val urlUtils: UrlUtils, val oAuthUtil: OAuthUtil) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val authToken = oAuthUtil.getAccessToken()

        // With no token, the request proceeds unchanged and carries neither header.
        val finalRequest = authToken?.let { token ->
            request.newBuilder()
                .header("user_agent", urlUtils.getHeaderInfo())
                .header("Authorization", token).build()
        } ?: request

        return chain.proceed(finalRequest)
    }
}
