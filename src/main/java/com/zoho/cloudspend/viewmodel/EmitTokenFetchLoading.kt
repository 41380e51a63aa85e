package com.zoho.cloudspend.viewmodel

import com.zoho.cloudspend.util.LoadingStateForChecking

/** Emits loading state before access token fetch begins. */
internal suspend fun CloudSpendViewModel.emitTokenFetchLoading() {
	// Builds a new LOADING object on every call rather than reusing one.
	isValidUserFlow.emit(LoadingStateForChecking.LOADING())
}
