// Stand-in for the sign-in SDK: keeps one signed-in user and its access token on the device, in
// SharedPreferences "signin_stand_in". Tokens are issued locally: the account to sign in is
// IAMOAuth2SDK.stubAccount or, when that is null, the system property "signin.account"
// ("zuid,email,displayName,token"). No server and no browser are involved; the sign-in still
// goes through the app's redirect activity, as the real flow does.
package com.zoho.accounts.zohoaccounts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import com.zoho.accounts.zohoaccounts.constants.ForceTokenReason
import com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack
import java.util.UUID

class IAMOAuth2SDK private constructor(private val context: Context) {

    interface OnLogoutListener {
        fun onLogoutSuccess()
        fun onLogoutFailed()
    }

    /** An account the stand-in signs in with, and the access token it is given. */
    data class StubAccount(
        val zuid: String,
        val email: String,
        val displayName: String,
        val token: String
    )

    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    // Values given to init() and setSupportedDC(); only redirUrl is acted on.
    var clientId: String? = null
        private set
    var appName: String? = null
        private set
    var serverUrl: String? = null
        private set
    var redirUrl: String? = null
        private set
    var scopes: String? = null
        private set
    var initFlag = false
        private set
    var supportedDC: List<ZIAMLoginModel> = emptyList()
        private set
    var environment: EnvironmentType? = null
        private set

    // The sign-in waiting for its redirect.
    private var pendingCallback: IAMTokenCallback? = null
    private var pendingCode: String? = null

    fun init(
        clientId: String,
        appName: String,
        serverUrl: String,
        redirUrl: String,
        scopes: String,
        flag: Boolean
    ) {
        this.clientId = clientId
        this.appName = appName
        this.serverUrl = serverUrl
        this.redirUrl = redirUrl
        this.scopes = scopes
        this.initFlag = flag
    }

    fun setSupportedDC(supported: ArrayList<ZIAMLoginModel>, environment: EnvironmentType) {
        supportedDC = supported.toList()
        this.environment = environment
    }

    val currentUser: UserData?
        get() {
            val zuid = prefs.getString(KEY_ZUID, null) ?: return null
            return UserData(zuid, prefs.getString(KEY_EMAIL, "")!!, prefs.getString(KEY_NAME, "")!!)
        }

    // Called both as a property and as a function by the app.
    @get:JvmName("isUserSignedInProperty")
    val isUserSignedIn: Boolean
        get() = prefs.contains(KEY_ZUID)

    fun isUserSignedIn(): Boolean = isUserSignedIn

    /** The user's token, or null when the user is not the signed-in one or the token is invalid. */
    fun getToken(user: UserData): IAMToken? {
        if (currentUser?.zuid != user.zuid || prefs.getBoolean(KEY_INVALID, false)) return null
        return prefs.getString(KEY_TOKEN, null)?.let { IAMToken(it) }
    }

    /** Calls back on the calling thread, before returning. */
    fun getToken(callback: IAMTokenCallback) {
        callback.onTokenFetchInitiated()
        val user = currentUser
        val token = user?.let { getToken(it) }
        when {
            token != null -> callback.onTokenFetchComplete(token)
            user == null -> callback.onTokenFetchFailed(IAMErrorCodes.no_user.raised())
            else -> callback.onTokenFetchFailed(IAMErrorCodes.invalid_token.raised())
        }
    }

    /** Starts the sign-in: opens the redirect URL given to init() with a one-time code. */
    fun presentAccountChooser(activity: Activity, callback: IAMTokenCallback) {
        val redirect = checkNotNull(redirUrl) { "init() was not called" }
        callback.onTokenFetchInitiated()
        val code = UUID.randomUUID().toString()
        pendingCallback = callback
        pendingCode = code
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$redirect?code=$code"))
            .setPackage(activity.packageName)
        activity.startActivity(intent)
    }

    /** Completes the pending sign-in with the configured account, then finishes the activity. */
    fun handleRedirection(activity: Activity) {
        val callback = pendingCallback
        val expected = pendingCode
        pendingCallback = null
        pendingCode = null
        if (callback != null) {
            val code = activity.intent?.data?.getQueryParameter("code")
            val account = configuredAccount()
            if (account == null || code == null || code != expected) {
                callback.onTokenFetchFailed(IAMErrorCodes.user_cancelled.raised())
            } else {
                prefs.edit()
                    .putString(KEY_ZUID, account.zuid)
                    .putString(KEY_EMAIL, account.email)
                    .putString(KEY_NAME, account.displayName)
                    .putString(KEY_TOKEN, account.token)
                    .putBoolean(KEY_INVALID, false)
                    .commit()
                callback.onTokenFetchComplete(IAMToken(account.token))
            }
        }
        activity.finish()
    }

    /** Only one data centre exists here, so the URL is returned as given. */
    fun transformURL(url: String): String? = url

    /** A valid token keeps the user (retainUser); otherwise the user is removed (logoutUser). */
    fun checkAndLogout(user: UserData, reason: ForceTokenReason, callback: CheckAndLogoutCallBack) {
        val token = getToken(user)
        if (token != null) {
            callback.retainUser(token)
        } else {
            clear()
            callback.logoutUser()
        }
    }

    /** Removes the signed-in user; fails when nobody is signed in. */
    fun logoutAndRemoveCurrentUser(revoke: Boolean, listener: OnLogoutListener) {
        if (!isUserSignedIn) {
            listener.onLogoutFailed()
            return
        }
        clear()
        listener.onLogoutSuccess()
    }

    /** Setting for runs and tests: the stored token stops being valid. */
    fun invalidateToken() {
        prefs.edit().putBoolean(KEY_INVALID, true).commit()
    }

    private fun clear() {
        prefs.edit().clear().commit()
    }

    private fun IAMErrorCodes.raised(): IAMErrorCodes = apply { trace = Throwable(description) }

    companion object {
        private const val PREFS = "signin_stand_in"
        private const val KEY_ZUID = "zuid"
        private const val KEY_EMAIL = "email"
        private const val KEY_NAME = "displayName"
        private const val KEY_TOKEN = "token"
        private const val KEY_INVALID = "tokenInvalid"

        /** The account a sign-in completes with; when null, system property "signin.account". */
        @Volatile
        var stubAccount: StubAccount? = null

        private var instance: IAMOAuth2SDK? = null

        /** One instance per application context (a new one when the application changes). */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): IAMOAuth2SDK {
            val app = context.applicationContext ?: context
            return instance?.takeIf { it.context === app } ?: IAMOAuth2SDK(app).also { instance = it }
        }

        private fun configuredAccount(): StubAccount? {
            stubAccount?.let { return it }
            val parts = System.getProperty("signin.account")?.split(",")?.map { it.trim() }
            if (parts == null || parts.size != 4) return null
            return StubAccount(parts[0], parts[1], parts[2], parts[3])
        }
    }
}
