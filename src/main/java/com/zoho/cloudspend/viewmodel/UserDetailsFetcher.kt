/*
 * Asks the server for the signed-in user's details and reports on the view model's valid-user flow
 * whether that user holds one of the two accepted roles. UserDetailsFetcher borrows the view
 * model's context, remote data source and call field, and enqueues one request. The callback
 * either records the role, the analytics identity and the logged-in state, or emits a failure.
 * Offline starts emit a no-internet failure without any request, transport errors go to the view
 * model's retry state, and unaccepted roles go to UserFailureLoader.
 */
package com.zoho.cloudspend.viewmodel

import com.zoho.apptics.common.AppticsUser
import com.zoho.cloudspend.R
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.Constants
import com.zoho.cloudspend.util.LoadingStateForChecking
import com.zoho.cloudspend.util.createDiagnosticLogs
import com.zoho.cloudspend.util.isConnectedToInternet
import com.zoho.cloudspend.util.setFreeUser
import com.zoho.cloudspend.util.setReadOnly
import com.zoho.cloudspend.util.setRoleKnown
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fetches the current user's details and updates the viewModel's
 * valid-user flow accordingly.
 */
internal class UserDetailsFetcher(private val viewModel: CloudSpendViewModel) {

    /**
     * Returns at once: every result arrives later through the Retrofit callback or coroutines on
     * viewModelScope, which emit to the flow or delegate elsewhere.
     */
    fun invoke() {
        if (isConnectedToInternet(viewModel.context)) {
            // Overwrites viewModel.call, so that field always holds the most recently started
            // user-info request.
            viewModel.call = viewModel.remoteDataSource.getResponseString(viewModel.context.getString(R.string.cost_user_info))
            viewModel.call.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // A non-successful status and a null body both fall to the else branch below,
                    // which emits the same invalid-user failure as a parse error in the catch.
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            val apiResponse = response.body()
                            if (apiResponse != null) {
                                val responseJsonObject = JSONObject(apiResponse)
                                val jsonData = responseJsonObject.optJSONObject("data")
                                // getInt throws if role_id is missing or not numeric, and the
                                // catch below reports that as an invalid user. A missing "data"
                                // object or any other role is an invalid user too (else below).
                                val roleId = jsonData?.getInt("role_id")
                                // Role 11 is a read-only cost user, role 12 a cost admin
                                if (jsonData != null && (roleId == Constants.userRoleId || roleId == Constants.adminRoleId)) {
                                    // getString and getBoolean throw when email, org_id or
                                    // is_cs_free_user is absent, and the catch handles it before
                                    // any role state is set.
                                    val email = jsonData.getString("email")
                                    val orgID = jsonData.getString("org_id")
                                    val isFreeUser = jsonData.getBoolean("is_cs_free_user")
                                    AppticsUser.setUserWithOrgId(email, orgID)
                                    // Only the user role is read-only: a roleId equal to
                                    // Constants.adminRoleId gives setReadOnly(false), while
                                    // Constants.userRoleId gives setReadOnly(true).
                                    setReadOnly(roleId == Constants.userRoleId)
                                    setRoleKnown(true)
                                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Logged_In_Successfully)
                                    // The same role check picks exactly one of the two role events
                                    // after the shared login event.
                                    if (roleId != Constants.userRoleId) {
                                        AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Logged_In_As_Cost_Admin)
                                    } else AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Logged_In_As_Cost_User)
                                    // Runs synchronously before the launch below, so
                                    // notifyLoggedIn starts with the logged-in state already
                                    // saved.
                                    viewModel.saveOnLoggedInState(true)
                                    createDiagnosticLogs(viewModel.zPreferenceUtil, viewModel.userSettings, viewModel.context)
                                    viewModel.viewModelScope.launch {
                                        notifyLoggedIn(viewModel)
                                    }
                                    // Runs after the launch call, and viewModelScope dispatches on
                                    // the immediate main dispatcher, where Retrofit delivers
                                    // callbacks on Android. notifyLoggedIn may therefore start
                                    // before this free-user flag is set.
                                    setFreeUser(isFreeUser)
                                } else viewModel.viewModelScope.launch { UserFailureLoader(viewModel).load() }
                            }
                        } catch (ignore: Exception) {
                            // Any exception from parsing, getInt, getString or getBoolean ends
                            // here, so a malformed payload is reported as an invalid user rather
                            // than crashing the callback.
                            viewModel.viewModelScope.launch {
                                withContext(Dispatchers.Main) {
                                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Current_View_Fetch_Failed)
                                    viewModel.isValidUserFlow().emit(LoadingStateForChecking.FAILURE(viewModel.context.getString(R.string.invalid_user)))
                                }
                            }
                        }
                    } else {
                        viewModel.viewModelScope.launch {
                            withContext(Dispatchers.Main) {
                                AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Current_View_Fetch_Failed)
                                viewModel.isValidUserFlow().emit(LoadingStateForChecking.FAILURE(viewModel.context.getString(R.string.invalid_user)))
                            }
                        }
                    }
                }

                // Transport failures emit nothing directly; retryState decides what the flow shows
                // next.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    viewModel.viewModelScope.launch {
                        viewModel.retryState()
                    }
                }
            })
        } else {
            // Offline, no request is made and no analytics event is sent, unlike the other failure
            // paths, and the message is no_internet rather than invalid_user.
            viewModel.viewModelScope.launch {
                withContext(Dispatchers.Main) {
                    viewModel.isValidUserFlow().emit(LoadingStateForChecking.FAILURE(viewModel.context.getString(R.string.no_internet)))
                }
            }
        }
    }
}
