package com.zoho.cloudspend.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Emits reset completion on the Main dispatcher. */
internal suspend fun CloudSpendViewModel.resetValueFinish() {
	// The emit runs on Main, and the caller suspends until it completes.
	withContext(Dispatchers.Main) {
		emitResetFinished()
	}
}
