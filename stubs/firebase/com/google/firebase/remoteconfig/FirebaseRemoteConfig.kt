// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config, not served
// here), with the members Splash and Maintenance call.
// fetchAndActivate() reads the values with a real HTTP GET of "remote-config" on the app's server
// (ApiConfig.baseUrl; the stub backend answers from its state, envelope {status, message, data}).
// As in the real library, the getters serve the active set: fetchAndActivate() goes to the server
// unless a successful fetch is younger than the settings' minimum interval, then makes the fetched
// values the active ones.
package com.google.firebase.remoteconfig

import com.alrovik.data.remote.ApiConfig
import com.google.android.gms.tasks.Task
import com.google.gson.JsonParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class FirebaseRemoteConfig private constructor() {
    /**
     * Memory only, so each process starts empty and fetches again; the real library keeps fetched
     * values and fetch time on disk.
     */
    @Volatile private var values: Map<String, String> = emptyMap()
    @Volatile private var lastFetchMillis = 0L

    var configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()
        private set

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        configSettings = settings
        return Task<Void?>().also { it.complete(null, null) }
    }

    /** Completes with true when the activated values differ from the ones active before. */
    fun fetchAndActivate(): Task<Boolean> {
        val task = Task<Boolean>()
        thread(name = "remote-config-fetch", isDaemon = true) {
            try {
                var changed = false
                if (lastFetchMillis == 0L ||
                    System.currentTimeMillis() - lastFetchMillis >= configSettings.minimumFetchIntervalInSeconds * 1000
                ) {
                    val fetched = download()
                    lastFetchMillis = System.currentTimeMillis()
                    changed = fetched != values
                    values = fetched
                }
                task.complete(changed, null)
            } catch (e: Exception) {
                task.complete(null, e)
            }
        }
        return task
    }

    /** As the real one: true for 1, true, t, yes, y, on (any case); false when absent. */
    fun getBoolean(key: String): Boolean = values[key]?.trim()?.lowercase() in TRUE

    /** 0.0 when absent or not a number. */
    fun getDouble(key: String): Double = values[key]?.trim()?.toDoubleOrNull() ?: 0.0

    private fun download(): Map<String, String> {
        val connection = URL(ApiConfig.baseUrl + "remote-config").openConnection() as HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        try {
            if (connection.responseCode !in 200..299) {
                throw IOException("remote-config answered HTTP ${connection.responseCode}")
            }
            val text = connection.inputStream.bufferedReader().use { it.readText() }
            val envelope = JsonParser.parseString(text).asJsonObject
            if (envelope.get("status")?.asBoolean != true) {
                throw IOException(envelope.get("message")?.asString ?: "remote-config failed")
            }
            return envelope.getAsJsonObject("data").entrySet()
                .filter { it.value.isJsonPrimitive }
                .associate { it.key to it.value.asString }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        private val TRUE = setOf("1", "true", "t", "yes", "y", "on")
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
