package com.zoho.cloudspend.viewmodel

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.zoho.accounts.zohoaccounts.EnvironmentType
import com.zoho.accounts.zohoaccounts.IAMConfig
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import com.zoho.accounts.zohoaccounts.ZIAMDC
import com.zoho.accounts.zohoaccounts.ZIAMLoginModel
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.R
import com.zoho.cloudspend.data.DataStoreRepository
import com.zoho.cloudspend.data.UserSettings
import com.zoho.cloudspend.network.KotlinIamTokenCallBack
import com.zoho.cloudspend.network.OAuthUtil
import com.zoho.cloudspend.network.RemoteDataSource
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.LoadingStateForChecking
import com.zoho.cloudspend.util.LoadingStateForUserValidation
import com.zoho.cloudspend.util.NotificationUtils
import com.zoho.cloudspend.util.PreferenceUtil
import com.zoho.cloudspend.util.UrlUtils
import com.zoho.cloudspend.util.sendApiErrorToApptics
import com.zoho.cloudspend.util.baseDomain
import com.zoho.cloudspend.util.isDarkTheme
import com.zoho.cloudspend.util.isResponseCodeValid
import com.zoho.cloudspend.util.isSessionExpired
import com.zoho.cloudspend.util.removeShortCuts
import com.zoho.cloudspend.util.setBaseDomain
import com.zoho.cloudspend.util.setToRegisterNotifications
import com.zoho.cloudspend.util.setZuid
import com.zoho.cloudspend.util.toRegisterNotifications
import com.zoho.cloudspend.widget.ChecksWidgetWorker

import java.io.FileNotFoundException
import java.io.IOException

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import retrofit2.Call
import retrofit2.awaitResponse

@HiltViewModel
class CloudSpendViewModel @Inject constructor(
    private val repository: DataStoreRepository,
    val oAuthUtil: OAuthUtil,
    val notificationUtils: NotificationUtils,
    val remoteDataSource: RemoteDataSource,
    private val urlUtils: UrlUtils,
    val zPreferenceUtil: PreferenceUtil,
    val userSettings: UserSettings
) : ViewModel() {
    val context = CloudSpendApplication.instance
    /**
     * With no replay or buffer, emit suspends until current collectors take the value, and values
     * emitted with no collector are dropped.
     */
    val isValidUserFlow =
        MutableSharedFlow<LoadingStateForChecking<Boolean>>()

    // Function form of isValidUserFlow, as the sign-in helpers read it.
    @JvmName("validUserFlow")
    fun isValidUserFlow() = isValidUserFlow
    val logoutFlow =
        MutableSharedFlow<LoadingStateForUserValidation<Boolean>>()//To Check Logout Response
    var isLoggedIn: Boolean = false //To check whether the user is loggedIn in the App or not
    lateinit var call: Call<String>

    /**
     * isLoggedIn stays false until the first stored value arrives, then follows every saved change
     * while the ViewModel lives.
     */
    init {
        viewModelScope.launch(Dispatchers.Main) {
            repository.readLoggedInState().collect {
                isLoggedIn = it
            }
        }
    }

    suspend fun getAuthorizationHeader(): HashMap<String, String> {
        val oAuthUtil = getAuthUtil()
        val headerMap = HashMap<String, String>()
        // The app's chosen language (AppCompatDelegate), else the first configured locale, is sent
        // as its language code, for example "en".
        val locale = AppCompatDelegate.getApplicationLocales()[0] ?: context.resources.configuration.locales.get(0)
        headerMap["l"] = locale.language
        headerMap["user_agent"] = urlUtils.getHeaderInfo()
        headerMap["theme"] = if (isDarkTheme()) "dark" else "light"

        val authorizationToken =
            withContext(Dispatchers.IO) { GetAuthorizationHeaderToken(oAuthUtil)() }
        // The Authorization header is left out entirely when no token is returned.
        authorizationToken?.let { headerMap["Authorization"] = it }
        return headerMap
    }

    fun getAuthorizationToken(): String? {
        var authorizationToken: String? = ""
        val oAuthUtil = getAuthUtil()
        // Blocks the calling thread until the token call finishes; the initial empty string is
        // always replaced by the result.
        runBlocking {
            authorizationToken = GetAuthorizationHeaderToken(oAuthUtil)()
        }
        return authorizationToken
    }

    /**
     * Cancels the ongoing network call
     */
    fun resetValue() {
        // viewModelScope.launch is not a child of runBlocking, so this returns as soon as the job
        // is queued, and the cancel runs later on the scope's main dispatcher.
        runBlocking {
            viewModelScope.launch {
                // No request has been made yet when call was never set.
                if (::call.isInitialized) call.cancel()
            }
        }
    }

    /**
     * Fetches the details of the current user
     */
    private fun getUserDetails() {
        // As in resetValue, the launched request is not awaited, so callers return before the user
        // data arrives and before call is set.
        runBlocking {
            viewModelScope.launch {
                try {
                    call = remoteDataSource.userData
                    val response = call.awaitResponse()
                    // A body is stored only when present and the code is valid; other non-zero
                    // codes are reported, and a zero code is ignored.
                    if (response.body() != null && isResponseCodeValid(response.code())) {
                        userSettings.setUserDetailsFromJson(response.body()!!)
                    } else if (response.code() != 0) {
                        sendApiErrorToApptics(
                            response.code(),
                            response.body(),
                            response.errorBody(),
                            AppticsEventsClass.User_Details_Fetch_Failed,
                            null
                        )
                    }

                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: ClassCastException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

    }

    fun getAccountImage(): String {
        return oAuthUtil.getProfileImage()
    }

    fun getUserName(): String? {
        var userName: String? = null
        runBlocking {
            // When either userName or passportID is empty, this call returns null and only starts
            // a fetch that it does not wait for.
            if (userSettings.userName.isNotEmpty() && userSettings.passportID.isNotEmpty())
                userName = userSettings.userName
            else
                getUserDetails()
        }
        return userName
    }

    fun getMailId(): String? {
        var mailId: String? = null
        runBlocking {
            // Same rule as getUserName: null is returned while a fetch is started.
            if (userSettings.userName.isNotEmpty() && userSettings.passportID.isNotEmpty())
                mailId = userSettings.mailId
            else
                getUserDetails()
        }
        return mailId
    }

    /**
     * Save the SSO state on logging in
     * @param isLoggedIn Is the SSo log in is success
     */
    fun saveOnLoggedInState(isLoggedIn: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // The old state is read before it is overwritten so the change can be detected. A
            // failed read gives null, which never equals a Boolean, so the widget is always
            // refreshed then.
            val prevLoggedIn = try {
                repository.readLoggedInState().first()
            } catch (_: Throwable) {
                null
            }
            // Persist current state
            repository.saveOnLoggedInState(isLoggedIn)

            // The widget work is scheduled and refreshed only when the logged-in state actually
            // changes.
            if (prevLoggedIn != isLoggedIn) {
                ChecksWidgetWorker.schedulePeriodic(context)
                ChecksWidgetWorker.refreshNow(context, intArrayOf())
            }
        }
    }

    private fun getAuthUtil(): OAuthUtil {
        return oAuthUtil
    }

    /**
     * Init SSO
     */
    fun initSSO() {
        oAuthUtil.init()
    }
    /**
     * Logs the user out from the sso
     */
    fun signOut() {
        val customProps = HashMap<String, Any>()
        // While the session is valid the SDK logout runs directly with a toast; an expired session
        // first checks the token through checkAndLogout.
        if (!isSessionExpired()) {
            logoutAndRemoveUser(customProps, true)
        } else {
            checkAndLogoutWorker(customProps)
        }
    }

    /**
     * Sign out without showing a toast
     */
    fun signOutWithoutToast() {
        val customProps = HashMap<String, Any>()
        logoutAndRemoveUser(customProps, false)
    }
    /**
     * Logout and remove the user from the app
     * @param customProps Custom Properties
     */
    private fun logoutAndRemoveUser(
        customProps: HashMap<String, Any>,
        toShowToast: Boolean
    ) {
        oAuthUtil.init()
        oAuthUtil.getSDK().logoutAndRemoveCurrentUser(true,
            object : IAMOAuth2SDK.OnLogoutListener {
                override fun onLogoutSuccess() {
                    customProps["method"] = "logoutAndRemoveCurrentUser"
                    AppticsEventsClass.sentEventToAppticsWithCustomProps(
                        AppticsEventsClass.Logged_Out_Successfully, customProps
                    )
                    // logoutSuccess runs on the main thread whatever thread the listener runs on:
                    // it emits logoutFlow SUCCESS, saves the logged-out state and shows the toast.
                    viewModelScope.launch {
                        logoutSuccess(toShowToast)
                    }
                    val zPreferenceUtil = PreferenceUtil()
                    zPreferenceUtil.clearAll()
                    removeShortCuts(context)
                }

                override fun onLogoutFailed() {
                    // A failed logout falls back to the SDK's checkAndLogout for the current user,
                    // which clears the local data either way.
                    checkAndLogoutWorker(customProps)
                }
            })
    }

    /**
     * Runs CheckAndLogoutWorker: the SDK's checkAndLogout for the current user, then local cleanup
     * and logoutFlow SUCCESS.
     */
    private fun checkAndLogoutWorker(customProps: HashMap<String, Any>) {
        viewModelScope.launch {
            CheckAndLogoutWorker(this@CloudSpendViewModel, customProps)()
        }
    }
    /**
     * Checks whether the user is already logged in and Logout the current user
     * @param customProps Custom Properties
     */
    private fun checkAndLogout(customProps: HashMap<String, Any>) {
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                // The current login flag is passed along so the token check matches the stored
                // state.
                oAuthUtil.getAuthToken(isLoggedIn, object : KotlinIamTokenCallBack(context) {
                    override fun onTokenFetchComplete(iamToken: IAMToken) {
                        signOutWithoutToast()
                    }

                    override fun onTokenFetchFailed(iamErrorCodes: IAMErrorCodes) {
                        // Local cleanup happens only when the app believes it is logged in: the
                        // flag is saved as false, shortcuts are removed and preferences cleared.
                        if (isLoggedIn) {
                            customProps["method"] = "logoutToken"
                            AppticsEventsClass.sentEventToAppticsWithCustomProps(
                                AppticsEventsClass.Sign_Out_Failure, customProps
                            )
                            viewModelScope.launch(Dispatchers.IO) {
                                repository.saveOnLoggedInState(false)
                            }
                            removeShortCuts(context)
                            val zPreferenceUtil = PreferenceUtil()
                            zPreferenceUtil.clearAll()
                        }
                    }
                })
            }
        }
    }
     /**
     *Fetches the auth token from the SDK for the current user
     * @return A Auth token for the user
     */
    fun getAuthToken(): String? {
        val oAuthUtil = getAuthUtil()
        var token: String? = null
        // Blocks until the callback resumes: the token, or null when the fetch fails.
        runBlocking {
            token = suspendCoroutine { continuation ->
                oAuthUtil.getAuthToken(object : KotlinIamTokenCallBack(context) {
                    override fun onTokenFetchComplete(iamToken: IAMToken) {
                        continuation.resume(iamToken.token)
                    }

                    override fun onTokenFetchFailed(iamErrorCodes: IAMErrorCodes) {
                        Log.e("error", iamErrorCodes.description)
                        continuation.resume(null)
                    }
                })
            }
        }
        return token
    }
    /**
     *Removes the FCM push notification tokens for the current user
     */
    fun unRegisterNotification() {
        val tag = "FCM"
        runBlocking {
            // The unregister job is not awaited by runBlocking; on its answer it signs out.
            viewModelScope.launch {
                unRegisterNotificationRequest(tag)
            }
        }
    }

    /**
     *Registers for push notifications
     *@param activity The activity to be Accessed
     */
    fun registerNotification(activity: Activity) {
        // The flag is cleared before the Play Services check, so checkAndRegisterPushNotifications
        // does not retry unless the flag is set again.
        setToRegisterNotifications(false)
        if (isGooglePlayServicesAvailable(activity)) {
            notificationUtils.pushNotificationRegister()
        } else {
            Log.e("FCM", "Google Play Services Not Available")
            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Play_Services_Not_Available_In_Device)
        }
    }


    /**
     * Checks whether Google Play Services are available on the device
     */
    private fun isGooglePlayServicesAvailable(activity: Activity): Boolean {
        val googleApiAvailabilityLight: GoogleApiAvailabilityLight =
            GoogleApiAvailabilityLight.getInstance()
        val gsfStatus: Int = googleApiAvailabilityLight.isGooglePlayServicesAvailable(activity)
        return gsfStatus == ConnectionResult.SUCCESS
    }

    /**
     * Checks whether the device is in the dark mode
     * @param context The context to be accessed
     */
    private fun isNightMode(context: Context): Boolean {
        // Only the night bits of uiMode are compared, for example UI_MODE_NIGHT_YES gives true.
        return context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     *Sign in button clicked by the user
     */
    fun loginButtonClicked(activity: AppCompatActivity) {
        IAMConfig.Builder.getBuilder().showDCFlag(true)
        IAMConfig.Builder.getBuilder().showFeedbackFlagInToolBar(true)
        IAMConfig.Builder.getBuilder().setChromeTabColor(R.color.sso_privacy_policy_check_box_color)
        val extraParams = HashMap<String, String>()
        // Keeps the first two characters of the tag list, for example "fr-FR" gives "fr"; no
        // parameter is sent when no app locale is set.
        if (AppCompatDelegate.getApplicationLocales().toLanguageTags() != "") {
            extraParams["service_language"] =  AppCompatDelegate.getApplicationLocales().toLanguageTags().substring(0, 2)
        }
        extraParams["darkmode"] = isNightMode(activity).toString()
        extraParams["hide_fs"] = "false"
        extraParams["hide_signup"] = "false"
        val supported = ArrayList<ZIAMLoginModel>()
        // Only the COM data centre is offered, with the extra parameters attached.
        supported.add( ZIAMLoginModel(ZIAMDC.COM,"https://accounts.zoho.com/signup.do?hide_fs=true&hide_signup=false",extraParams))
        oAuthUtil.getSDK().setSupportedDC(supported, EnvironmentType.LIVE)
        oAuthUtil.getSDK()
            .presentAccountChooser(activity, object : IAMTokenCallback() {
                override fun onTokenFetchComplete(iamToken: IAMToken) {
                    val currentUser = IAMOAuth2SDK.getInstance(context).currentUser
                    if (currentUser != null) {
                        // zuid is stored, and baseDomain is replaced only when transformURL gives
                        // a non-null result.
                        if (currentUser.zuid != null) {
                            setZuid(currentUser.zuid)
                            if (IAMOAuth2SDK.getInstance(context)
                                    .transformURL(baseDomain)!=null)
                                setBaseDomain(IAMOAuth2SDK.getInstance(context)
                                    .transformURL(baseDomain).toString())
                        }
                    }
                    // User details are fetched and the user validated (UserDetailsFetcher) after
                    // any successful login, even when no current user was found.
                    viewModelScope.launch {
                        loadUserDetails()
                    }
                }

                override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
                    when (errorCode) {
                        // Cancellation and OK are logged at debug level only; every other code is
                        // logged as an error.
                        IAMErrorCodes.user_cancelled, IAMErrorCodes.OK -> {
                            Log.d("User_cancelled", errorCode.description)
                        }

                        else ->
                            Log.e("onTokenFetchFailed - ", "onTokenFetchFailed errorName: ${errorCode.name} desc: ${errorCode.description}}")

                    }
                }

                override fun onTokenFetchInitiated() {
                       // Emitted when the token fetch starts so observers can show loading.
                       viewModelScope.launch {
                            tokenFetchInitiated()
                           }
                }
            })
    }

     /**
     *Registers the FCM push notifications for the corresponding user
      */
     fun checkAndRegisterPushNotifications(activity: Activity) {
        if (toRegisterNotifications) {
            Log.d("FCM", "Registering notifications again")
            registerNotification(activity)
        }
     }

    /**
     * Re-checks the signed-in user's role, plan and session in the background
     * (checkUserDetailsInBackground).
     */
    suspend fun checkUserDetails() = checkUserDetailsInBackground(this)

    /**
     * Validates the signed-in user (UserDetailsFetcher); loadUserDetails runs this on IO.
     */
    internal fun fetchUserDetailsOnIo() {
        UserDetailsFetcher(this).invoke()
    }

    /**
     * The user check failed on the network, not on the user: back to START, so Login can be
     * tapped again.
     */
    suspend fun retryState() {
        withContext(Dispatchers.Main) {
            isValidUserFlow.emit(LoadingStateForChecking.START())
        }
    }
}

/** Emits SUCCESS("true") on isValidUserFlow once the user is validated. */
internal suspend fun notifyLoggedIn(model: CloudSpendViewModel) {
    UserSuccessLoader(model).load()
}

/** The session expired (401): logoutFlow FAILURE, on which MainScreen shows the alert. */
internal suspend fun handleSessionExpired(model: CloudSpendViewModel) {
    UserDetailsResponseHandler(model)()
}
