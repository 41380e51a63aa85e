package com.zoho.cloudspend.network

import dagger.Binds
import dagger.Module

/**
 * Dagger module binding the OAuthUtil implementation
 *
 */
@Module
interface ClientOAuthModule {

    @Binds
    fun binds(oAuthUtil: OAuthUtilImpl) : OAuthUtil
}
