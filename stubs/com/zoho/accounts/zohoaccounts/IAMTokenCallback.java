// Stand-in for the sign-in SDK's token callback. Written in Java on purpose: the app overrides
// onTokenFetchComplete / onTokenFetchFailed with nullable parameters in one place and non-null
// ones in another, which only a Java (platform-typed) declaration accepts.
package com.zoho.accounts.zohoaccounts;

public abstract class IAMTokenCallback {

    public void onTokenFetchInitiated() {
    }

    public abstract void onTokenFetchComplete(IAMToken iamToken);

    public abstract void onTokenFetchFailed(IAMErrorCodes errorCode);
}
