package com.zoho.cloudspend.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs the user details fetch on the IO dispatcher. */
internal suspend fun CloudSpendViewModel.loadUserDetails() {
	withContext(Dispatchers.IO) {
		// Suspends the caller until the fetch finishes, then resumes on the caller's dispatcher.
		fetchUserDetailsOnIo()
	}
}
