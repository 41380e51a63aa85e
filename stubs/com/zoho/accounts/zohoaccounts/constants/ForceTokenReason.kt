// Stand-in for the sign-in SDK: why IAMOAuth2SDK.checkAndLogout is asked to check the token.
package com.zoho.accounts.zohoaccounts.constants

enum class ForceTokenReason { INVALID_OAUTH_TOKEN }
