package com.zoho.cloudspend.viewmodel

import com.zoho.accounts.zohoaccounts.UserData
import kotlin.jvm.internal.Ref

/** Reads current user from Zoho Accounts and stores the display name ("null" when absent). */
internal suspend fun CloudSpendViewModel.resolveUserName(userName: Ref.ObjectRef<String>) {
	val currentUser: UserData? = oAuthUtil.getCurrentUser()
	// A nullable toString never returns null, so element always receives a non-null String.
	userName.element = currentUser?.displayName.toString()
}
