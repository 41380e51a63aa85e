// Stand-in for the sign-in SDK: error codes passed to IAMTokenCallback.onTokenFetchFailed.
package com.zoho.accounts.zohoaccounts

@Suppress("EnumEntryName")
enum class IAMErrorCodes(val description: String) {
    OK("No error"),
    user_cancelled("Sign-in was cancelled"),
    no_user("No user is signed in"),
    invalid_token("The access token is no longer valid");

    /** Where this code was last raised. */
    var trace: Throwable? = null
}
