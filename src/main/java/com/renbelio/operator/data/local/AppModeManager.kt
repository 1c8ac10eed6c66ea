/*
 * Keeps the app's connection mode and two PC-related flags in a Preferences DataStore. Each value
 * is exposed both as a Flow that re-emits on every store change and as a blocking getter that
 * reads one current snapshot. Suspend setters each edit a single key. Connection health lives only
 * in memory, in a StateFlow that starts at UNKNOWN and changes through updateConnectionHealth.
 */
package com.renbelio.operator.data.local

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

@Singleton
class AppModeManager @Inject constructor(
    private val dataStore: DataStore<Preferences>
) {
    companion object {
        val KEY_APP_MODE = stringPreferencesKey("app_mode")
        val KEY_HAS_EVER_CONNECTED_PC = booleanPreferencesKey("has_ever_connected_to_pc")
        val KEY_PC_IS_SOURCE_OF_TRUTH = booleanPreferencesKey("pc_is_source_of_truth")
    }

    /**
     * Only the exact string "CONNECTED_PC" maps to CONNECTED_PC. A missing key or any other stored
     * text reads as STANDALONE, which is why setAppMode stores mode.name.
     */
    val appModeFlow: Flow<AppMode> = dataStore.data.map { preferences ->
        when (preferences[KEY_APP_MODE]) {
            "CONNECTED_PC" -> AppMode.CONNECTED_PC
            else -> AppMode.STANDALONE
        }
    }

    val hasEverConnectedToPcFlow: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[KEY_HAS_EVER_CONNECTED_PC] ?: false
    }

    val pcIsSourceOfTruthFlow: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[KEY_PC_IS_SOURCE_OF_TRUTH] ?: false
    }

    /**
     * Not persisted, so a new instance always starts at UNKNOWN.
     */
    private val _connectionHealth = MutableStateFlow(ConnectionHealth.UNKNOWN)
    val connectionHealthFlow: StateFlow<ConnectionHealth> = _connectionHealth.asStateFlow()

    /**
     * runBlocking holds the calling thread until DataStore yields its first snapshot.
     */
    val appMode: AppMode get() = runBlocking {
        val mode = dataStore.data.first()[KEY_APP_MODE]
        if (mode == "CONNECTED_PC") AppMode.CONNECTED_PC
        else AppMode.STANDALONE
    }

    val hasEverConnectedToPc: Boolean get() = runBlocking {
        dataStore.data.first()[KEY_HAS_EVER_CONNECTED_PC] ?: false
    }

    val pcIsSourceOfTruth: Boolean get() = runBlocking {
        dataStore.data.first()[KEY_PC_IS_SOURCE_OF_TRUTH] ?: false
    }

    suspend fun setAppMode(mode: AppMode) {
        dataStore.edit { it[KEY_APP_MODE] = mode.name }
    }

    /**
     * Only ever writes true, and this class offers no way to reset the flag.
     */
    suspend fun markEverConnectedToPc() {
        dataStore.edit { it[KEY_HAS_EVER_CONNECTED_PC] = true }
    }

    suspend fun setPcIsSourceOfTruth(isSource: Boolean) {
        dataStore.edit { it[KEY_PC_IS_SOURCE_OF_TRUTH] = isSource }
    }

    fun updateConnectionHealth(health: ConnectionHealth) {
        _connectionHealth.value = health
    }
}
