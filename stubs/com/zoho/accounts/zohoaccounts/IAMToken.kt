// Stand-in for the sign-in SDK: an access token issued by the stand-in.
package com.zoho.accounts.zohoaccounts

class IAMToken(val token: String)
