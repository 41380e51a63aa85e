// Stand-in for the sign-in SDK: a data centre offered at sign-in, with its sign-up URL and extra
// parameters.
package com.zoho.accounts.zohoaccounts

class ZIAMLoginModel(val dc: ZIAMDC, val signUpUrl: String, val params: Map<String, String>)
