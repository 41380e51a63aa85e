// Stand-in for the sign-in SDK: outcome of IAMOAuth2SDK.checkAndLogout.
package com.zoho.accounts.zohoaccounts.utils

import com.zoho.accounts.zohoaccounts.IAMToken

interface CheckAndLogoutCallBack {
    fun logoutUser()
    fun retainUser(userToken: IAMToken)
}
