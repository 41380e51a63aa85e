/*
 * Registers the device for push notifications in two asynchronous stages: pushNotificationRegister
 * fetches an installation id over Retrofit and then asks Firebase Messaging for a token, and
 * registerWithAppServer posts both, with device info, to the registration url. The installation
 * id, token, registration status and notifications-enabled flag are each written to preferences
 * through one PreferenceUtil, and the getters and fcmStatus read them back later. The call field
 * holds whichever request was started last and is shared by both stages. A failed id fetch calls
 * setToRegisterNotifications(true), while a failed registration stores false for both the status
 * and the enabled flag. The class also builds the notification list and mark-all-read urls and
 * clears posted notifications.
 */
package com.zoho.cloudspend.util

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.zoho.apptics.crash.AppticsNonFatals
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.R
import com.zoho.cloudspend.network.OAuthUtil
import com.zoho.cloudspend.network.RemoteDataSource
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import javax.inject.Inject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class NotificationUtils @Inject constructor(
    private val remoteDataSource: RemoteDataSource,
    private val oAuthUtil: OAuthUtil
) {
    /**
     * Reassigned by each request, so once registerWithAppServer starts, this refers to the
     * registration call rather than the installation id call.
     */
    private lateinit var call: Call<String>
    internal val tag = "FCM"
    /**
     * The setters update these alongside the preference, and the getters pass them as the second
     * argument of the preference read.
     */
    private var insId: String? = null
    private var regId: String? = null

    private val preferenceUtil = PreferenceUtil()

    fun getInsId(): String? {
        return preferenceUtil.readValueFromPreferences("insId", insId)
    }

    fun setInsId(id: String) {
        insId = id
        preferenceUtil.writeValueToPreferences("insId", id)
    }

    fun getRegId(): String {
        return preferenceUtil.readValueFromPreferences("regId", regId)
    }

    fun setRegId(id: String) {
        regId = id
        preferenceUtil.writeValueToPreferences("regId", id)
    }

    /**
     * Fetches the installation id from the server and then registers the FCM token
     * asynchronously. The returned queue receives the installation id.
     */
    open fun pushNotificationRegister(): BlockingQueue<String> {
        // Capacity one, since at most one installation id is added; a caller can take() from it to
        // wait for the id. Nothing is added on the failure paths.
        val blockingQueue = ArrayBlockingQueue<String>(1)
        // Local copy captured by the callbacks below; it shadows the field of the same name.
        var insId: String? = null
        val fcmInsIdUrl = getGCMInsIdUrl()
        call = remoteDataSource.getResponseString(fcmInsIdUrl)
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // A non-2xx status or a missing body is handled like onFailure: the event is
                // logged and notifications are flagged for registration.
                if (!response.isSuccessful || response.body() == null) {
                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Get_Installation_ID_Failed)
                    Log.e("Exception", "getFCMId failed " + response.errorBody())
                    setToRegisterNotifications(true)
                    return
                }
                // The id is read from data.response, so a body of {"data":{"response":"abc"}}
                // yields "abc". Without a "data" key, nothing is stored, no token is requested and
                // nothing is queued.
                val jsonObject = JSONObject(response.body()!!)
                if (jsonObject.has("data")) {
                    insId = jsonObject.getJSONObject("data").getString("response")
                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Installation_ID_Received)
                    setInsId(jsonObject.getJSONObject("data").getString("response"))
                    // The token is requested only after the id is stored, so that
                    // registerWithAppServer receives both.
                    FirebaseMessaging.getInstance().token
                        .addOnCompleteListener(OnCompleteListener { fcmTsk ->
                            if (!fcmTsk.isSuccessful) {
                                // If the token fetch fails, no registration is attempted and the
                                // stored FCM status stays unchanged.
                                Log.d(tag, "Fetching FCM registration token failed", fcmTsk.exception)
                                return@OnCompleteListener
                            }
                            val token = fcmTsk.result
                            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Android_FCM_ID_Received)
                            setRegId(token)
                            try {
                                // Passes the field just set by setRegId together with the local id
                                // captured above.
                                registerWithAppServer(regId, insId)
                            } catch (e: Exception) {
                                if (e.message != null) Log.d("Exception", e.message!!)
                                AppticsNonFatals.recordException(e)
                            }
                        })
                }
                // This runs before the token listener completes, so the id is queued while server
                // registration may still be in flight. Without "data" there is no id to queue.
                insId?.let { blockingQueue.add(it) }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Get_Installation_ID_Failed)
                Log.e("Exception", "getFCMId failed : $t")
                setToRegisterNotifications(true)
            }
        })
        return blockingQueue
    }

    /**
     * Success stores FCM status true and enables notifications, while a non-2xx response or a
     * network failure stores false for both. The outer try covers only exceptions raised while
     * building and enqueueing the request, not those raised inside the callbacks.
     */
    open fun registerWithAppServer(regId: String?, insId: String?) {
        try {
            val pushNotRegUrl = gcmRegisterUrl
            val inputdata = constructFCMRegisterObject(
                regId,
                insId,
                getPackageName()
            )
            call = remoteDataSource.getPostResponseString(inputdata, pushNotRegUrl)
            call.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    if (response.isSuccessful) {
                        AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Push_Notification_Registered)
                        Log.d(tag, "Registered")
                        setFCMRegistered(true)
                        enableNotifications(CloudSpendApplication.instance, true)
                    } else {
                        AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Push_Notification_Registration_Failed)
                        Log.e(tag, "is not Registered ")
                        setFCMRegistered(false)
                        enableNotifications(CloudSpendApplication.instance, false)
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Push_Notification_Registration_Failed)
                    Log.e(tag, "is not Registered ", t)
                    setFCMRegistered(false)
                    enableNotifications(CloudSpendApplication.instance, false)
                }
            })
        } catch (e: Exception) {
            if (e.message != null) Log.e("Exception", e.message!!)
            AppticsNonFatals.recordException(e)
        }
    }

    open fun setFCMRegistered(isRegistered: Boolean) {
        // This is stored as the string "true" or "false". fcmStatus parses it back and defaults to
        // "false".
        preferenceUtil.writeValueToPreferences("FCM_Status", isRegistered.toString())
    }

    /**
     * String.toBoolean is true only for "true" in any letter case, so any other stored text reads
     * as false.
     */
    open val fcmStatus: Boolean
        get() = preferenceUtil.readValueFromPreferences("FCM_Status", "false").toBoolean()

    /**
     * Returns the url used to fetch the installation id.
     */
    open fun getGCMInsIdUrl(): String {
        return CloudSpendApplication.instance.getString(R.string.url_fcm_get_insid)
    }

    open fun getPackageName(): String? {
        return CloudSpendApplication.instance.getPackageName()
    }

    open val gcmRegisterUrl: String
        /**
         * Returns the url used to register the FCM token.
         */
        get() = CloudSpendApplication.instance.getString(R.string.url_fcm_register)
    open val gcmUnregisterUrl: String
        get() = CloudSpendApplication.instance.getString(R.string.url_fcm_unregister)

    /**
     * putOpt skips a key whose value is null, so a missing token, id or package name drops that
     * field from the JSON instead of failing; sinfo carries the Android release and dinfo the
     * device model.
     */
    @Throws(Exception::class)
    open fun constructFCMRegisterObject(
        fcmTokenId: String?, installationId: String?, packageName: String?
    ): String {
        val data = JSONObject()
        data.putOpt("oscode", "AND")
        data.putOpt("appid", packageName)
        data.putOpt("nfid", fcmTokenId)
        data.putOpt("nfchannel", "CNS")
        data.putOpt("insid", installationId)
        data.putOpt("sinfo", Build.VERSION.RELEASE)
        data.putOpt("dinfo", Build.MODEL)
        return data.toString()
    }

    /**
     * The context argument is not used; only the preference is written.
     */
    open fun enableNotifications(context: Context?, enable: Boolean) {
        preferenceUtil.writeValueToPreferences("notificationEnabled", enable)
    }

    /**
     * Checks whether an installation id is stored in preferences.
     *
     * @return boolean
     */
    open fun fetchFcmInsIdFromPref(): Boolean = if (getInsId() == "null") false else true

    /**
     * Cancels every notification this app has posted; any exception is logged and recorded as a
     * non-fatal rather than rethrown.
     */
    fun cancelAllNotification(context: Context) {
        try {
            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.cancelAll()
        } catch (e: Exception) {
            if (e.message != null) Log.d("Exception", e.message!!)
            AppticsNonFatals.recordException(e)
        }
    }

    /**
     * Fills the format string's placeholders with offSet and then limit, in that order; for
     * example offSet "20" and limit "10" are substituted as 20 and then 10.
     */
    open fun getNotifications(context: Context, offSet: String, limit: String): String {
        return String.format(
            context.getString(R.string.mobile_url_notifications),
            offSet, limit
        )
    }

    open fun markAllAsReadNotifications(): String {
        return CloudSpendApplication.instance.getString(R.string.mark_all_read_notifications)
    }
}
