/*
 * Tells Hilt how to build the app-wide singletons. The one shared Preferences DataStore feeds both
 * the server URL provider and the app mode manager. The URL provider in turn feeds the API
 * factory, and the local database is built from the application context. Hilt works out this build
 * order from the method parameters, so no call order is needed.
 */
package com.renbelio.operator.di

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

import com.renbelio.operator.data.local.AppModeManager
import com.renbelio.operator.data.local.LocalStoreDatabase
import com.renbelio.operator.util.ApiFactory
import com.renbelio.operator.util.ServerUrlProvider

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/** The one Preferences DataStore file the app shares. */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "operator_settings")

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    // Returns the delegate's instance, so every consumer uses the same settings file rather than
    // opening a second DataStore on it.
    @Provides
    @Singleton
    fun provideDataStore(@ApplicationContext context: Context): DataStore<Preferences> {
        return context.dataStore
    }

    @Provides
    @Singleton
    fun provideServerUrlProvider(dataStore: DataStore<Preferences>): ServerUrlProvider {
        return ServerUrlProvider(dataStore)
    }

    @Provides
    @Singleton
    fun provideApiFactory(serverUrlProvider: ServerUrlProvider): ApiFactory {
        return ApiFactory(serverUrlProvider)
    }

    @Provides
    @Singleton
    fun provideAppModeManager(dataStore: DataStore<Preferences>): AppModeManager {
        return AppModeManager(dataStore)
    }

    @Provides
    @Singleton
    fun provideLocalStoreDatabase(@ApplicationContext context: Context): LocalStoreDatabase {
        return LocalStoreDatabase(context)
    }
}
