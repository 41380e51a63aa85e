package com.zoho.cloudspend.viewmodel

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads current user display name on IO. */
internal suspend fun CloudSpendViewModel.fetchUserName(userName: Ref.ObjectRef<String>) {
	// The name is written into userName.element, so read it only after this returns.
	withContext(Dispatchers.IO) {
		resolveUserName(userName)
	}
}
