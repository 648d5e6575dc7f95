// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config, not served
// here), with the members Splash and Maintenance call.
// fetch() reads the values with a real HTTP GET of "remote-config" on the app's server
// (ApiConfig.baseUrl; the stub backend answers from its state, envelope {status, message, data}).
// The app never calls activate(), so here a successful fetch makes the values readable at once
// (the real library would keep serving the last activated set until activate()).
// fetch(seconds) goes to the server unless a successful fetch is younger than that interval.
package com.google.firebase.remoteconfig

import com.alrovik.data.remote.ApiConfig
import com.google.android.gms.tasks.Task
import com.google.gson.JsonParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class FirebaseRemoteConfig private constructor() {
    @Volatile private var values: Map<String, String> = emptyMap()
    @Volatile private var lastFetchMillis = 0L

    var configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()
        private set

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        configSettings = settings
        return Task<Void?>().also { it.complete(null, null) }
    }

    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void?> {
        val task = Task<Void?>()
        if (lastFetchMillis != 0L &&
            System.currentTimeMillis() - lastFetchMillis < minimumFetchIntervalInSeconds * 1000
        ) {
            task.complete(null, null)
            return task
        }
        thread(name = "remote-config-fetch", isDaemon = true) {
            try {
                values = download()
                lastFetchMillis = System.currentTimeMillis()
                task.complete(null, null)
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
