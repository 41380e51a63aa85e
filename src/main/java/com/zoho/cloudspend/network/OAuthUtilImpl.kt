/*
 * Wraps the accounts SDK behind OAuthUtil. init registers the client ID, accounts server, redirect
 * URL and scopes, and the other methods read the signed-in user and fetch tokens. Every method
 * gets the SDK through getInstance, and the class holds no state besides the context.
 * getAccessToken turns the SDK's asynchronous token callback into a blocking call that returns a
 * ready Authorization value for CookieInterceptor. The getAuthToken variants leave the callback to
 * the caller instead.
 */
package com.zoho.cloudspend.network

import android.content.Context
import android.util.Log
import com.zoho.accounts.zohoaccounts.IAMConfig
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import com.zoho.accounts.zohoaccounts.UserData
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.util.baseDomain
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

@Singleton
class OAuthUtilImpl @Inject constructor(
    @ApplicationContext private val context: Context
) : OAuthUtil {

    /**
     * Log tag used by the token callbacks in getAccessToken.
     */
    val tag = "iAM"

    /**
     * Comma-separated scope list handed to the SDK's init call.
     */
    private val scopes = "CloudSpend.admin.ALL,CloudSpend.internal.ALL,zohocontacts.userphoto.READ"

    private fun getClientSdk(): IAMOAuth2SDK {
        return IAMOAuth2SDK.getInstance(context)
    }


    override fun init() {

        // Each branch assigns both exactly once, so they can be vals without initialisers.
        val clientID: String
        val serverURL: String

        // Local development domains use the local accounts server and client
        if (baseDomain.lowercase().contains(".devsite.example")) {
            // c_id and iam_server_url are used as format strings; the second argument fills any
            // format specifier they contain.
            clientID = String.format(
                context.resources.getString(com.zoho.cloudspend.R.string.c_id),
                "YOUR_LOCAL_CLIENT_ID"
            )
            serverURL = String.format(
                context.resources.getString(com.zoho.cloudspend.R.string.iam_server_url),
                "https://accounts.devsite.example"
            )
        } else {

            clientID = String.format(
                context.resources.getString(com.zoho.cloudspend.R.string.c_id),
                "YOUR_CLIENT_ID"
            )
            serverURL = String.format(
                context.resources.getString(com.zoho.cloudspend.R.string.iam_server_url),
                "https://accounts.zoho.com"
            )

        }

        // Registers the client with the SDK using this branch's client ID and server, plus the app
        // name, redirect URL and scopes.
        getClientSdk().init(
            clientID,
            context.resources.getString(com.zoho.cloudspend.R.string.app_name),
            serverURL,
            context.resources.getString(com.zoho.cloudspend.R.string.redir_url),
            scopes,
            true
        ) // No I18N


        // Sets the browser tab colour and then tells the SDK not to send scopes, each through
        // IAMConfig.Builder.getBuilder().
        IAMConfig.Builder.getBuilder()
            .setChromeTabColor(com.zoho.cloudspend.R.color.appColor) // No I18N
        IAMConfig.Builder.getBuilder().skipSendingScopes(true) // No I18N

    }

    override fun isLoggedIn(): Boolean {
        var status = false
        // runBlocking only wraps a plain property read here, and the result is copied out through
        // status.
        runBlocking {
            status = getClientSdk().isUserSignedIn
        }
        return status
    }

    /**
     * Builds the Authorization value: the scheme prefix, a space, then the token.
     */
    private fun getAuthorizationHeader(authToken: String?): String {
        return "Zoho-oauthtoken $authToken"
    }

    override fun getSDK(): IAMOAuth2SDK = getClientSdk()


    /**
     * Returns null at once when no user is signed in. Otherwise it asks the SDK for that user's
     * token and returns only the token string, without the header prefix.
     */
    override suspend fun getToken(): String? {
        if (getClientSdk().currentUser == null) {
            return null
        }
        val token = IAMOAuth2SDK.getInstance(context).getToken(getClientSdk().currentUser!!)
        return token?.token
    }

    /**
     * Reads the SDK's current user on the IO dispatcher rather than on the calling thread.
     */
    override suspend fun getCurrentUser(): UserData? = withContext(Dispatchers.IO) {
        IAMOAuth2SDK.getInstance(context).currentUser
    }

    /**
     * Blocks the calling thread until the SDK's token callback fires: suspendCoroutine parks the
     * runBlocking coroutine, and whichever callback arrives resumes it with authToken. Returns the
     * full header value on success, and null when the user is signed out or the fetch fails, since
     * authToken is still unset then.
     */
    override fun getAccessToken(): String? {
        var authToken: String? = null
        if (isLoggedIn()) {
            runBlocking {
                authToken = suspendCoroutine { continuation ->
                    IAMOAuth2SDK.getInstance(context)
                        .getToken(object : IAMTokenCallback() {
                            // Only logs; the coroutine stays suspended until completion or
                            // failure.
                            override fun onTokenFetchInitiated() {
                                Log.e(tag, "onTokenFetchInitiated")
                            }

                            override fun onTokenFetchComplete(iamToken: IAMToken?) {
                                authToken = getAuthorizationHeader(iamToken?.token)
                                continuation.resume(authToken)
                            }

                            override fun onTokenFetchFailed(errorCode: IAMErrorCodes?) {
                                errorCode?.apply {
                                    Log.e(tag,"$name $description $trace")
                                }
                                // Resumes with the still-null authToken, so the blocked caller
                                // returns null rather than waiting forever.
                                continuation.resume(authToken)
                            }
                        })
                }
            }
            return authToken
        }
        return authToken
    }

    override fun getAuthToken(callback: IAMTokenCallback) {
        getClientSdk().getToken(callback)
    }

    override fun getAuthToken(isLoggedIn: Boolean, callback: IAMTokenCallback) {
        // The flag comes from the caller and is not read from isLoggedIn().
        if (isLoggedIn) getAuthToken(callback) else callback.onTokenFetchFailed(IAMErrorCodes.no_user)
    }

    /**
     * Concatenates three parts: the contacts URL as returned by the SDK's transformURL, the
     * profile_status resource text, and the current user's zuid.
     */
    override fun getProfileImage(): String {
        val contactsUrl = IAMOAuth2SDK.getInstance(CloudSpendApplication.getInstance())
            .transformURL("https://contacts.zoho.com")
        val status = context.getString(com.zoho.cloudspend.R.string.profile_status)
        val currentUser = IAMOAuth2SDK.getInstance(context).currentUser
        return contactsUrl + status + currentUser?.zuid
    }
}
