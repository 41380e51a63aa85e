package com.zoho.cloudspend.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Emits loading while access token fetch is in progress. */
internal suspend fun CloudSpendViewModel.tokenFetchInitiated() {
	// The caller suspends until the loading emit completes on the IO pool.
	withContext(Dispatchers.IO) {
		emitTokenFetchLoading()
	}
}
