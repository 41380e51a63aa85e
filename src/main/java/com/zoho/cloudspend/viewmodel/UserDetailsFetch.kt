/*
 * Checks the user's role and plan against the server when the device is online, then updates the
 * stored flags. checkUserDetailsInBackground requests the path held in the cost_user_info string
 * resource, keeps the call on the view model and enqueues it. The callback compares role_id and
 * is_cs_free_user with the stored read-only and free-user flags. When either differs, it emits a
 * REFRESH state on logoutFlow from viewModelScope. A parsed success response clears session
 * expiry, while a 401 marks the session expired and launches handleSessionExpired.
 */
package com.zoho.cloudspend.viewmodel

import androidx.lifecycle.viewModelScope
import com.zoho.cloudspend.R
import com.zoho.cloudspend.util.Constants
import com.zoho.cloudspend.util.LoadingStateForUserValidation
import com.zoho.cloudspend.util.createDiagnosticLogs
import com.zoho.cloudspend.util.isConnectedToInternet
import com.zoho.cloudspend.util.isFreeUser
import com.zoho.cloudspend.util.isReadOnly
import com.zoho.cloudspend.util.setFreeUser
import com.zoho.cloudspend.util.setReadOnly
import com.zoho.cloudspend.util.setRoleKnown
import com.zoho.cloudspend.util.setSessionExpired
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

suspend fun checkUserDetailsInBackground(model: CloudSpendViewModel) {
    withContext(Dispatchers.IO) {
        // With no connection, no request is made and no flag changes.
        if (isConnectedToInternet(model.context)) {
            model.call = model.remoteDataSource.getResponseString(model.context.getString(R.string.cost_user_info))
            // enqueue returns at once, so this function finishes before the response arrives and
            // the IO context only covers building the request.
            model.call.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // Validating the response.
                    if (response.isSuccessful) {
                        if (response.body() == null) {
                            return
                        }
                        // A body that isn't JSON, or data without role_id or
                        // is_cs_free_user, leaves the remaining flags, including session expiry,
                        // unchanged, as an empty body does.
                        try {
                            var userData: JSONObject? = null
                            var roleId: Int? = null
                            with(response.body() as String) {
                                with(JSONObject(this)) {
                                    userData = this.optJSONObject("data")
                                    // When "data" is absent, roleId stays null and no role or plan
                                    // flag is touched, but session expiry is still cleared below.
                                    roleId = userData?.getInt("role_id")
                                }
                            }
                            if (userData != null && (roleId == Constants.userRoleId || roleId == Constants.adminRoleId)) {
                                setRoleKnown(true)
                                // The flag is written only when it differs. For example, a stored
                                // read-only of false plus a user role id gives true != false, so
                                // it becomes read-only and a refresh is emitted.
                                if (isReadOnly() != (roleId == Constants.userRoleId) ) {
                                    setReadOnly(roleId == Constants.userRoleId)
                                    model.viewModelScope.launch {
                                        withContext(Dispatchers.Main) { model.logoutFlow.emit(LoadingStateForUserValidation.REFRESH(R.string.user_role_changed)) }
                                    }
                                    createDiagnosticLogs(model.zPreferenceUtil, model.userSettings, model.context)
                                }

                                // The plan check only runs for a recognised role id, and a missing
                                // is_cs_free_user throws JSONException.
                                if (isFreeUser() != userData.getBoolean("is_cs_free_user")) {
                                    setFreeUser(userData.getBoolean("is_cs_free_user"))
                                    model.viewModelScope.launch {
                                        withContext(Dispatchers.Main) { model.logoutFlow.emit(LoadingStateForUserValidation.REFRESH(R.string.user_plan_changed)) }
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            return
                        }
                        // setting the session.
                        setSessionExpired(false)
                        // session expired.
                    } else {
                        // Only a 401 is acted on, and any other error code leaves every flag
                        // unchanged.
                        if (response.code() == 401) {
                            setSessionExpired(true)
                            model.viewModelScope.launch {
                                handleSessionExpired(model)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                }
            })
        }
    }
}
