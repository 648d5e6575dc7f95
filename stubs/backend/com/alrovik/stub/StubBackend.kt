// Stands in for the restaurant's REST backend, which cannot be had here: a MockWebServer whose
// Dispatcher answers from an in-memory state (a Gson JsonObject seeded from stub-seed.json on the
// test classpath). Tests change `state` directly to seed cases and read `requests` ("METHOD /path",
// without the query) to check calls. Every answer is the envelope {"status", "message", "data"}.
// It also serves "remote-config" for the Firebase Remote Config stand-in (stubs/firebase).
package com.alrovik.stub

import com.alrovik.data.remote.ApiConfig
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.URLDecoder
import java.util.Collections

class StubBackend {
    val state: JsonObject = loadSeed()
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = MockWebServer()

    /** The server's root URL, ending in "/". */
    val url: String get() = server.url("/").toString()

    /** Starts the server and points the app at it (system property alrovik.base_url). */
    fun start(): StubBackend {
        server.dispatcher = dispatcher
        server.start()
        System.setProperty(ApiConfig.PROPERTY, url)
        return this
    }

    fun shutdown() {
        System.clearProperty(ApiConfig.PROPERTY)
        server.shutdown()
    }

    // ---- endpoints: one line each; new ones (change password, delete account, orders, menu...) go here
    private val routes = listOf(
        Route("GET", "restaurants/{id}") { restaurant(it["id"])?.let { r -> ok(r) } ?: fail(404, "Restaurant not found") },
        Route("GET", "restaurants/{id}/gallery") { gallery(it["id"]) },
        Route("GET", "site-settings") { setting("site_settings", "Site settings not found") },
        Route("GET", "referral-settings") { setting("referral_settings", "Referral settings not found") },
        Route("GET", "reward-settings") { setting("reward_settings", "Reward settings not found") },
        Route("GET", "users/{id}") { user(it["id"])?.let { u -> ok(withoutPassword(u)) } ?: fail(404, "User not found") },
        Route("GET", "remote-config") { setting("remote_config", "Remote config not found") },
        Route("POST", "users/{id}/password") { changePassword(it) },
        Route("DELETE", "users/{id}/cart") { removeFrom("carts", "user_id", it["id"]); ok(null, "Cart deleted") },
        Route("DELETE", "users/{id}") { if (removeFrom("users", "id", it["id"])) ok(null, "Account deleted") else fail(404, "User not found") },
    )

    // ---- handlers
    private fun gallery(restaurantId: String?): MockResponse {
        val restaurant = restaurant(restaurantId) ?: return fail(404, "Restaurant not found")
        val gallery = findIn("gallery", "restaurant_id", restaurant.get("id").asString)
            ?: return fail(404, "Gallery settings not found")
        return ok(gallery)
    }

    private fun setting(key: String, missing: String): MockResponse =
        state.get(key)?.takeIf { it.isJsonObject }?.let { s -> ok(s) } ?: fail(404, missing)

    /** Checks the current password unless none is sent (a reset after "forgot password"). */
    private fun changePassword(call: Call): MockResponse {
        val user = user(call["id"]) ?: return fail(404, "User not found")
        val old = call.body.get("old_password")?.asString
        if (old != null && old != user.get("password")?.asString) return fail(422, "Current password is incorrect")
        user.addProperty("password", call.body.get("new_password")?.asString)
        return ok(null, "Password changed successfully")
    }

    private fun withoutPassword(user: JsonObject): JsonObject = user.deepCopy().apply { remove("password") }

    // ---- state lookups
    fun restaurant(id: String?): JsonObject? = findIn("restaurants", "id", id)

    fun user(id: String?): JsonObject? = findIn("users", "id", id)

    /** Removes the items whose [field] is [value]; true when there was one. */
    private fun removeFrom(collection: String, field: String, value: String?): Boolean {
        val items = state.get(collection)?.takeIf { it.isJsonArray }?.asJsonArray ?: return false
        return items.removeAll { it.isJsonObject && it.asJsonObject.get(field)?.takeIf { f -> f.isJsonPrimitive }?.asString == value }
    }

    private fun findIn(collection: String, field: String, value: String?): JsonObject? {
        if (value == null) return null
        val items = state.get(collection)?.takeIf { it.isJsonArray }?.asJsonArray ?: return null
        return items.filter { it.isJsonObject }.map { it.asJsonObject }
            .firstOrNull { item -> item.get(field)?.takeIf { it.isJsonPrimitive }?.asString == value }
    }

    // ---- replies
    private fun ok(data: JsonElement?, message: String = "Success") = reply(200, true, message, data)

    private fun fail(code: Int, message: String) = reply(code, false, message, null)

    private fun reply(code: Int, status: Boolean, message: String, data: JsonElement?): MockResponse {
        val envelope = JsonObject().apply {
            addProperty("status", status)
            addProperty("message", message)
            add("data", data ?: JsonNull.INSTANCE)
        }
        return MockResponse().setResponseCode(code)
            .setHeader("Content-Type", "application/json")
            .setBody(gson.toJson(envelope))
    }

    // ---- routing
    /** One request as a handler sees it: path parameters, query and body. */
    class Call(val request: RecordedRequest, private val params: Map<String, String>) {
        operator fun get(name: String): String? = params[name]

        fun query(name: String): String? = request.requestUrl?.queryParameter(name)

        /** The body's fields, from JSON or a form; empty when there is none. */
        val body: JsonObject by lazy {
            val text = request.body.clone().readUtf8()
            val type = request.getHeader("Content-Type") ?: ""
            when {
                text.isBlank() -> JsonObject()
                type.contains("json") -> JsonParser.parseString(text).asJsonObject
                else -> JsonObject().apply {
                    text.split("&").filter { it.isNotEmpty() }.forEach { pair ->
                        val parts = pair.split("=", limit = 2)
                        addProperty(decode(parts[0]), decode(parts.getOrElse(1) { "" }))
                    }
                }
            }
        }

        private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")
    }

    private class Route(val method: String, pattern: String, val handle: (Call) -> MockResponse) {
        private val parts = pattern.split("/")

        /** The path parameters when method and path match, else null. */
        fun match(method: String, segments: List<String>): Map<String, String>? {
            if (method != this.method || segments.size != parts.size) return null
            val params = mutableMapOf<String, String>()
            for ((part, segment) in parts.zip(segments)) {
                if (part.startsWith("{")) params[part.trim('{', '}')] = segment
                else if (part != segment) return null
            }
            return params
        }
    }

    private val dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val method = request.method ?: "GET"
            val url = request.requestUrl ?: return fail(400, "Bad request")
            requests += "$method ${url.encodedPath}"
            for (route in routes) {
                val params = route.match(method, url.pathSegments) ?: continue
                return try {
                    synchronized(state) { route.handle(Call(request, params)) }
                } catch (e: Exception) {
                    fail(500, "Server error: ${e.message}")
                }
            }
            return fail(404, "No endpoint for $method ${url.encodedPath}")
        }
    }

    private companion object {
        val gson = Gson()

        fun loadSeed(): JsonObject {
            val stream = StubBackend::class.java.getResourceAsStream("/stub-seed.json")
                ?: error("stub-seed.json is not on the test classpath")
            return stream.reader().use { JsonParser.parseReader(it).asJsonObject }
        }
    }
}
