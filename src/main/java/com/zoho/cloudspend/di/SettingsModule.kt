/*
 * Hilt binding so that every injection of the UserSettings interface receives one shared
 * UserSettingsImpl instance for the whole application lifetime.
 */
package com.zoho.cloudspend.di

import com.zoho.cloudspend.data.UserSettings
import com.zoho.cloudspend.data.UserSettingsImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class SettingsModule {

    @Binds
    @Singleton
    abstract fun bindUserSettings(userSettingsImpl: UserSettingsImpl): UserSettings

}
