// Stand-in for the sign-in SDK: server environments.
package com.zoho.accounts.zohoaccounts

enum class EnvironmentType { LIVE }
