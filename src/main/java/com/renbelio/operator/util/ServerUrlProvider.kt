/*
 * Stores and reads the gateway base URL in a Preferences DataStore, and every address passes
 * through normalizeBaseUrl. saveUrl throws on bad input before anything is written, while
 * getBaseUrl swallows failures and returns DEFAULT_URL. serverUrlFlow emits the raw stored string,
 * or null after clearUrl, without normalizing it.
 */
package com.renbelio.operator.util

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.net.URI
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

@Singleton
class ServerUrlProvider @Inject constructor(
    private val dataStore: DataStore<Preferences>
) {
    // Falls back to DEFAULT_URL when nothing is stored or the stored value fails validation.
    fun getBaseUrl(): String = runBlocking {
        // runBlocking holds the calling thread until DataStore emits its first snapshot.
        val stored = dataStore.data.first()[KEY_SERVER_URL]
        runCatching { normalizeBaseUrl(stored ?: DEFAULT_URL) }.getOrDefault(DEFAULT_URL)
    }

    val serverUrlFlow: Flow<String?> = dataStore.data.map { it[KEY_SERVER_URL] }

    suspend fun saveUrl(url: String) {
        // normalizeBaseUrl runs inside the edit block, so invalid input throws and the stored
        // value stays unchanged.
        dataStore.edit { it[KEY_SERVER_URL] = normalizeBaseUrl(url) }
    }

    suspend fun clearUrl() {
        dataStore.edit { it.remove(KEY_SERVER_URL) }
    }

    companion object {
        const val DEFAULT_URL = "http://192.168.1.100:5278/"
        val KEY_SERVER_URL = stringPreferencesKey("server_url")
        val KEY_DEVICE_ID = stringPreferencesKey("device_id")
        const val DEFAULT_PORT = 5278

        fun normalizeBaseUrl(input: String): String {
            val trimmed = input.trim()
            require(trimmed.isNotEmpty()) { "Server address cannot be empty." }
            val withScheme = if ("://" in trimmed) trimmed else "http://$trimmed"
            val uri = URI(withScheme)
            val host = requireNotNull(uri.host) { "Invalid server host: $input" }
            // URI reports -1 when no port is written, so a bare host gets DEFAULT_PORT.
            val port = if (uri.port == -1) DEFAULT_PORT else uri.port
            val scheme = (uri.scheme ?: "http").lowercase()
            require(scheme == "http") { "Use the shop LAN address with http://." }
            require(port == DEFAULT_PORT) { "RenbeLio Gateway must use port 5278." }
            require(isPrivateIpv4(host)) {
                "Use the RenbeLio PC's private shop LAN IPv4 address (10.x.x.x, 172.16-31.x.x, or 192.168.x.x)."
            }
            return "$scheme://$host:$port/"
        }

        private fun isPrivateIpv4(host: String): Boolean {
            // A non-integer part returns false from the whole function through the non-local
            // return inside map, and any count other than four parts also gives false.
            val octets = host.split('.').takeIf { it.size == 4 }?.map {
                it.toIntOrNull() ?: return false
            } ?: return false
            // Catches parts such as "300" or "-1" that parse but are not octets.
            if (octets.any { it !in 0..255 }) return false
            return when {
                octets[0] == 10 -> true
                octets[0] == 172 && octets[1] in 16..31 -> true
                octets[0] == 192 && octets[1] == 168 -> true
                else -> false
            }
        }
    }
}
