/*
 * Hilt module in the singleton component that supplies one app-wide DataStoreRepository, built
 * from the application context rather than any Activity context.
 */
package com.zoho.cloudspend.di

import android.content.Context
import com.zoho.cloudspend.data.DataStoreRepository
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object MainModule {

    @Singleton
    @Provides
    fun provideDataStoreRepository(@ApplicationContext context: Context): DataStoreRepository{
        return  DataStoreRepository(context)
    }
}
