package com.zoho.cloudspend.network

import android.content.Context
import com.zoho.accounts.zohoaccounts.IAMTokenCallback

/**
 * The app's base for token callbacks handed to OAuthUtil.getAuthToken: callers override
 * onTokenFetchComplete and onTokenFetchFailed; context is the one the callback was made with.
 */
abstract class KotlinIamTokenCallBack(val context: Context) : IAMTokenCallback()
