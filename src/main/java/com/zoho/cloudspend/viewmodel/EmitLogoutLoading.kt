/*
 * Emits a LOADING state into the view model's logoutFlow on the main dispatcher and suspends until
 * the emit returns.
 */
package com.zoho.cloudspend.viewmodel

import com.zoho.cloudspend.util.LoadingStateForUserValidation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun CloudSpendViewModel.emitLogoutLoading() {
    withContext(Dispatchers.Main) {
        logoutFlow.emit(LoadingStateForUserValidation.LOADING())
    }
}
