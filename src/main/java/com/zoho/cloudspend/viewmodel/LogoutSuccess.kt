package com.zoho.cloudspend.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Finalizes logout on Main (toasts and flow emission). */
internal suspend fun CloudSpendViewModel.logoutSuccess(toShowToast: Boolean) {
	// Showing a toast needs the main thread, so the whole completion runs there.
	withContext(Dispatchers.Main) {
		finishLogoutSuccess(toShowToast)
	}
}
