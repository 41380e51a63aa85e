/*
 * Clears the signed-in session when the account SDK reports an invalid OAuth token. invoke gets
 * the current user and, if there is one, calls the SDK's checkAndLogout with INVALID_OAUTH_TOKEN
 * and a callback. Both callback branches do the same work: they clear stored preferences and app
 * shortcuts, add the method name to the shared customProps map and send a logged-out analytics
 * event. Then, on the main thread, they emit SUCCESS on the model's logoutFlow, save the logged-in
 * state as false and show a toast. customProps is changed in place, so the caller's map also gets
 * the added key.
 */
package com.zoho.cloudspend.viewmodel

import androidx.lifecycle.viewModelScope

import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.constants.ForceTokenReason
import com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack
import com.zoho.cloudspend.R
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.LoadingStateForUserValidation
import com.zoho.cloudspend.util.PreferenceUtil
import com.zoho.cloudspend.util.removeShortCuts
import com.zoho.cloudspend.util.showToast

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Looks up the current user and runs the SDK's checkAndLogout, handling both callback outcomes. */
internal class CheckAndLogoutWorker(
    private val model: CloudSpendViewModel,
    private val customProps: HashMap<String, Any>
) {
    suspend operator fun invoke() {
        val data = model.oAuthUtil.getCurrentUser()
        // When there is no current user, nothing runs and logoutFlow receives no emission.
        if (data != null) {
            model.oAuthUtil.getSDK().checkAndLogout(
                data,
                ForceTokenReason.INVALID_OAUTH_TOKEN,
                object : CheckAndLogoutCallBack {
                    override fun logoutUser() {
                        PreferenceUtil().clearAll()
                        removeShortCuts(model.context)
                        customProps["method"] = "checkAndLogout"
                        AppticsEventsClass.sentEventToAppticsWithCustomProps(
                            AppticsEventsClass.Logged_Out_Successfully,
                            customProps
                        )
                        // The emit and the toast run inside withContext(Dispatchers.Main) whatever
                        // thread calls the callback, and launching in viewModelScope ties this
                        // work to the model's lifetime.
                        model.viewModelScope.launch {
                            withContext(Dispatchers.Main) {
                                model.logoutFlow.emit(LoadingStateForUserValidation.SUCCESS<Boolean>())
                                model.saveOnLoggedInState(false)
                                showToast(model.context, R.string.logout_success)
                            }
                        }
                    }

                    // retainUser ignores userToken and does the same logout steps as logoutUser.
                    override fun retainUser(userToken: IAMToken) {
                        PreferenceUtil().clearAll()
                        removeShortCuts(model.context)
                        customProps["method"] = "checkAndLogout"
                        AppticsEventsClass.sentEventToAppticsWithCustomProps(
                            AppticsEventsClass.Logged_Out_Successfully,
                            customProps
                        )
                        model.viewModelScope.launch {
                            withContext(Dispatchers.Main) {
                                model.logoutFlow.emit(LoadingStateForUserValidation.SUCCESS<Boolean>())
                                model.saveOnLoggedInState(false)
                                showToast(model.context, R.string.logout_success)
                            }
                        }
                    }
                }
            )
        }
    }
}
