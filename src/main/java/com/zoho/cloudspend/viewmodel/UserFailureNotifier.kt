/*
 * Logs a failed current-view fetch as an analytics event, then emits a FAILURE state that carries
 * the localized invalid-user message.
 */
package com.zoho.cloudspend.viewmodel

import com.zoho.cloudspend.R
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.LoadingStateForChecking

internal class UserFailureNotifier(private val model: CloudSpendViewModel) {
    suspend fun update() {
        AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Current_View_Fetch_Failed)
        // The message is read from string resources through the view model's context.
        model.isValidUserFlow().emit(
            LoadingStateForChecking.FAILURE(
                model.context.getString(
                    R.string.invalid_user
                )
            )
        )
    }
}
