package com.zoho.cloudspend.viewmodel

import com.zoho.cloudspend.util.LoadingStateForChecking

/** Emits the finished state after a reset. */
internal suspend fun CloudSpendViewModel.emitResetFinished() {
	// Uses the same isValidUserFlow as the LOADING emission, so collectors receive both states.
	isValidUserFlow.emit(LoadingStateForChecking.FINISH())
}
