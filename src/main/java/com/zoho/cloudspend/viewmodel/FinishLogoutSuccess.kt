/*
 * Completes a logout by emitting success on the logout flow, recording the logged-out state, and
 * showing a success toast only when asked.
 */
package com.zoho.cloudspend.viewmodel

import com.zoho.cloudspend.R
import com.zoho.cloudspend.util.LoadingStateForUserValidation
import com.zoho.cloudspend.util.showToast

/** Completes logout on Main; persists logged-out state. */
internal suspend fun CloudSpendViewModel.finishLogoutSuccess(toShowToast: Boolean) {
	logoutFlow.emit(LoadingStateForUserValidation.SUCCESS())
	saveOnLoggedInState(false)
	if (toShowToast) {
		showToast(context, R.string.logout_success)
	}
}
