// Stand-in for the sign-in SDK: the signed-in user.
package com.zoho.accounts.zohoaccounts

class UserData(val zuid: String, val email: String, val displayName: String)
