/*
 * Activity that receives the sign-in redirect and hands itself to the OAuth2 SDK, which it gets
 * through the application instance.
 */
package com.zoho.cloudspend

import androidx.appcompat.app.AppCompatActivity
import android.os.Bundle
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK

class SSORedirectActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        IAMOAuth2SDK.getInstance(CloudSpendApplication.instance).handleRedirection(this)
    }
}
