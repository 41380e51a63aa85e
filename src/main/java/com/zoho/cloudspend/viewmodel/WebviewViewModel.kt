/*
 * Supplies a web view with request headers and a raw access token. getAuthorizationHeader
 * suspends, moves the token fetch onto the IO dispatcher, and puts language, user agent, theme
 * and, when a token exists, Authorization into one map. getAuthorizationToken returns only the
 * token and blocks its calling thread until the fetch ends. Both methods call OAuthUtil.init()
 * through initOAuthUtil before asking for the token.
 */
package com.zoho.cloudspend.viewmodel

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModel
import com.zoho.cloudspend.data.DataStoreRepository
import com.zoho.cloudspend.network.OAuthUtil
import com.zoho.cloudspend.util.UrlUtils
import com.zoho.cloudspend.util.isDarkTheme
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

@HiltViewModel
class WebviewViewModel @Inject constructor(
    private val repository: DataStoreRepository,
    private val oAuthUtil: OAuthUtil,
    @ApplicationContext val context: Context,
    private val urlUtils: UrlUtils
) : ViewModel() {

    suspend fun getAuthorizationHeader(): HashMap<String, String> {
        val oAuthUtil = initOAuthUtil()
        val headers = HashMap<String, String>()
        // The app's chosen language (AppCompatDelegate), else the first locale of the configuration,
        // is sent as its language code.
        val locale = AppCompatDelegate.getApplicationLocales()[0] ?: context.resources.configuration.locales[0]
        headers["l"] = locale.language
        headers["user_agent"] = urlUtils.getHeaderInfo()
        // The value is the literal "dark" or "light", taken from isDarkTheme() when the headers
        // are built.
        headers["theme"] = if (isDarkTheme()) "dark" else "light"
        val token = withContext(Dispatchers.IO) {
            oAuthUtil.getAccessToken()
        }
        // The Authorization header is only sent when a token is available
        if (token != null) {
            headers["Authorization"] = token
        }
        return headers
    }

    fun getAuthorizationToken(): String {
        // Stays empty when getAccessToken returns null, so callers get "" rather than null.
        var authToken = ""
        val oAuthUtil = initOAuthUtil()
        // runBlocking makes this a plain function; the calling thread waits while the IO
        // dispatcher reads the token.
        runBlocking {
            withContext(Dispatchers.IO) {
                oAuthUtil.getAccessToken()?.let {
                    authToken = it
                }
            }
        }
        return authToken
    }

    /**
     * Runs on every call of either method, so init() runs before each token request, not once per
     * view model.
     */
    private fun initOAuthUtil(): OAuthUtil {
        oAuthUtil.init()
        return oAuthUtil
    }

}
