/*
 * Unregisters the device from push notifications during logout, then either signs out or reports
 * failure through logoutFlow. On the IO dispatcher it checks the stored ids, builds an unregister
 * body from them and the package name, and posts it asynchronously with Retrofit. The callback
 * picks the outcome, and every path except a non-401 error with an unexpired session clears
 * notifications and calls signOut.
 */
package com.zoho.cloudspend.viewmodel

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.LoadingStateForUserValidation
import com.zoho.cloudspend.util.isSessionExpired
import com.zoho.cloudspend.util.setSessionExpired
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal suspend fun CloudSpendViewModel.unRegisterNotificationRequest(TAG: String) {
    withContext(Dispatchers.IO) {
        val regId = notificationUtils.getRegId()
        // A missing registration id, whether empty or the literal text "null", is only reported to
        // analytics and does not stop the request.
        if (regId.isEmpty() || regId == "null") {
            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Device_Token_Fetch_From_UserDefaults_failed)
        }
        if (!notificationUtils.fetchFcmInsIdFromPref()) {
            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.InsID_Fetch_From_UserDefaults_failed)
        }
        // The instance-id check runs again here, and when it fails nothing is posted and
        // logoutFlow gets no further state.
        if (notificationUtils.fetchFcmInsIdFromPref()) {
            val unRegisterGCMUrl = notificationUtils.gcmUnregisterUrl
            val unRegisterRequestObject = notificationUtils.constructFCMRegisterObject(
                notificationUtils.getRegId(),
                notificationUtils.getInsId(),
                CloudSpendApplication.instance.packageName
            )
            // Stores the call in the view model's call property, so a later request replaces it
            // there.
            call = remoteDataSource.getPostResponseString(unRegisterRequestObject, unRegisterGCMUrl)
            call.enqueue(object : Callback<String?> {
                override fun onResponse(call: Call<String?>, response: Response<String?>) {
                    if (response.isSuccessful) {
                        AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Push_Notification_UnRegistered)
                        Log.e(TAG, "unregistered")
                        notificationUtils.cancelAllNotification(CloudSpendApplication.instance)
                        signOut()
                    } else {
                        // A 401 marks the session expired before the check below reads that flag.
                        if (response.code() == 401) {
                            setSessionExpired(true)
                        }
                        if (!isSessionExpired()) {
                            AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Push_Notification_UnRegistration_Failed)
                            Log.e(TAG, "un-registration failed - $response")
                            // The Retrofit callback is not a coroutine, so the suspend emit needs
                            // a launch in viewModelScope.
                            viewModelScope.launch {
                                withContext(Dispatchers.Main) {
                                    logoutFlow.emit(LoadingStateForUserValidation.FAILURE())
                                }
                            }
                        } else {
                            // Session expired: clear notifications and sign out anyway
                            AppticsEventsClass.sendEventToApptics(
                                AppticsEventsClass.Push_Notification_UnReg_Failed_As_Session_Expired
                            )
                            Log.e(TAG, "un-registration failed - $response")
                            notificationUtils.cancelAllNotification(CloudSpendApplication.instance)
                            signOut()
                        }
                    }
                }

                // A transport error with no HTTP response is handled like an expired session, so
                // notifications are cleared and the user is signed out.
                override fun onFailure(call: Call<String?>, t: Throwable) {
                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Push_Notification_UnReg_Failed_As_Session_Expired)
                    Log.e(TAG, "un-registration failed - $t")
                    notificationUtils.cancelAllNotification(CloudSpendApplication.instance)
                    signOut()
                }
            })
        }
    }
}
