// Stand-in for the sign-in SDK: data centres.
package com.zoho.accounts.zohoaccounts

enum class ZIAMDC { COM }
