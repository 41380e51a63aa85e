/*
 * Hilt installs this in the singleton component, so every OAuthUtil injection receives the one
 * @Singleton OAuthUtilImpl instance.
 */
package com.zoho.cloudspend.network

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Dagger module binding the OAuthUtil implementation
 *
 */
@Module
@InstallIn(SingletonComponent::class)
interface ClientOAuthModule {

    @Binds
    fun binds(oAuthUtil: OAuthUtilImpl) : OAuthUtil
}
