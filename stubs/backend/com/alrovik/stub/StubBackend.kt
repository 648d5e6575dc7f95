// Stands in for the restaurant's REST backend, which cannot be had here: a MockWebServer whose
// Dispatcher answers from an in-memory state (a Gson JsonObject seeded from stub-seed.json on the
// test classpath). Tests change `state` directly to seed cases and read `requests` ("METHOD /path",
// without the query) to check calls; `offline` drops every connection. Every answer is the
// envelope {"status", "message", "data"}.
// It also serves "remote-config" for the Firebase Remote Config stand-in (stubs/firebase).
package com.alrovik.stub

import com.alrovik.data.remote.ApiConfig
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import java.net.URLDecoder
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Base64
import java.util.Locale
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

    // ---- endpoints: one line each
    private val routes = listOf(
        Route("GET", "restaurants/{id}") { restaurantDetail(it["id"], it.query("postcode")) },
        Route("GET", "restaurants/{id}/time-slots") { timeSlots(it["id"], it.query("date")) },
        Route("GET", "restaurants/{id}/menu") { menu(it["id"], it.query("order_type")) },
        Route("GET", "restaurants/{id}/offers") { findIn("offers", "restaurant_id", it["id"])?.let { o -> ok(o) } ?: fail(404, "No offers") },
        Route("GET", "postcodes/{postcode}") { postcode(it["postcode"])?.let { p -> ok(p) } ?: fail(404, "Postcode not found") },
        Route("GET", "users/{id}/orders") { orders(it["id"], it.query("restaurant_id"), it.query("limit")) },
        Route("GET", "tables/{sub_domain}/{table_id}") { table(it["sub_domain"], it["table_id"]) },
        Route("GET", "restaurants/{id}/gallery") { gallery(it["id"]) },
        Route("GET", "site-settings") { setting("site_settings", "Site settings not found") },
        Route("GET", "referral-settings") { setting("referral_settings", "Referral settings not found") },
        Route("GET", "reward-settings") { setting("reward_settings", "Reward settings not found") },
        Route("GET", "users/{id}") { user(it["id"])?.let { u -> ok(withoutPassword(u)) } ?: fail(404, "User not found") },
        Route("POST", "users/{id}/image") { updateImage(it) },
        Route("DELETE", "users/{id}/image") { removeImage(it["id"]) },
        Route("GET", "images/{name}") { image(it["name"]) },
        Route("GET", "remote-config") { setting("remote_config", "Remote config not found") },
        Route("GET", "orders/{id}") { findIn("orders", "id", it["id"])?.let { o -> ok(o) } ?: fail(404, "Order not found") },
        Route("GET", "reservations/{id}") { reservation(it["id"]) },
        Route("POST", "reviews") { review(it) },
        Route("POST", "users/{id}/password") { changePassword(it) },
        Route("DELETE", "users/{id}/cart") { removeFrom("carts", "user_id", it["id"]); ok(null, "Cart deleted") },
        Route("DELETE", "users/{id}") { if (removeFrom("users", "id", it["id"])) ok(null, "Account deleted") else fail(404, "User not found") },
    )

    // ---- handlers
    /** Seen from a known postcode outside the delivery area, the restaurant does not deliver. */
    private fun restaurantDetail(id: String?, postcode: String?): MockResponse {
        val restaurant = restaurant(id)?.deepCopy() ?: return fail(404, "Restaurant not found")
        if (!postcode.isNullOrBlank() && postcode(postcode)?.get("delivers")?.asBoolean == false) {
            restaurant.addProperty("restaurant_delivery", "no")
        }
        return ok(restaurant)
    }

    /** Today's slots for the date: none on the restaurant's closed weekdays. */
    private fun timeSlots(id: String?, date: String?): MockResponse {
        val slots = findIn("time_slots", "restaurant_id", id) ?: return fail(404, "No time slots")
        val day = LocalDate.parse(date).dayOfWeek.getDisplayName(TextStyle.FULL, Locale.UK)
        val closed = slots.getAsJsonArray("closed_days").any { it.asString == day }
        val result = JsonObject()
        for (type in listOf("delivery", "pickup")) {
            result.add(type, JsonObject().apply { add("today", if (closed) JsonArray() else slots.get(type)) })
        }
        return ok(result)
    }

    /** The restaurant's sections with the items offered for the order type ("" for all), empty ones left out. */
    private fun menu(id: String?, orderType: String?): MockResponse {
        val result = JsonArray()
        for (section in list("menu_sections").filter { it.get("restaurant_id").asString == id }) {
            val items = JsonArray()
            section.getAsJsonArray("menu").map { it.asJsonObject }
                .filter { orderType.isNullOrEmpty() || it.get(orderType)?.asBoolean != false }.forEach(items::add)
            if (items.size() > 0) result.add(section.deepCopy().apply { add("menu", items) })
        }
        return ok(result)
    }

    /** A postcode is known whatever its case and spacing. */
    private fun postcode(code: String?): JsonObject? {
        fun plain(s: String?) = s?.replace(" ", "")?.uppercase()
        return list("postcodes").firstOrNull { plain(it.get("post_code").asString) == plain(code) }
    }

    /** The user's newest orders at the restaurant, newest first. */
    private fun orders(userId: String?, restaurantId: String?, limit: String?): MockResponse {
        user(userId) ?: return fail(404, "User not found")
        val orders = list("orders").filter { it.get("user_id").asString == userId && it.get("restaurant_id").asString == restaurantId }
            .sortedByDescending { it.get("id").asInt }.take(limit?.toIntOrNull() ?: Int.MAX_VALUE)
        return ok(JsonArray().apply { orders.forEach(::add) })
    }

    /** Whether the table belongs to the restaurant of the sub-domain. */
    private fun table(subDomain: String?, tableId: String?): MockResponse {
        val restaurant = findIn("restaurants", "sub_domain", subDomain) ?: return fail(404, "Restaurant not found")
        return ok(JsonPrimitive(list("tables").any {
            it.get("restaurant_id").asString == restaurant.get("id").asString && it.get("table_id").asString == tableId
        }))
    }

    private fun list(collection: String): List<JsonObject> =
        state.get(collection)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: emptyList()

    private fun gallery(restaurantId: String?): MockResponse {
        val restaurant = restaurant(restaurantId) ?: return fail(404, "Restaurant not found")
        val gallery = findIn("gallery", "restaurant_id", restaurant.get("id").asString)
            ?: return fail(404, "Gallery settings not found")
        return ok(gallery)
    }

    /** A booking with the restaurant it is at (its restaurant_id), as the screen shows it. */
    private fun reservation(id: String?): MockResponse {
        val reservation = findIn("reservations", "id", id) ?: return fail(404, "Reservation not found")
        return ok(reservation.deepCopy().apply { add("restaurant", restaurant(get("restaurant_id")?.asString)) })
    }

    /** Stores the customer's review (rating 1-5 and message) on the order. */
    private fun review(call: Call): MockResponse {
        val order = findIn("orders", "id", call.body.get("order_id")?.asString) ?: return fail(404, "Order not found")
        val rating = call.body.get("rating")?.asString?.toIntOrNull() ?: 0
        if (rating !in 1..5) return fail(422, "Rating must be between 1 and 5")
        order.add("reviews", JsonObject().apply {
            addProperty("customer_id", call.body.get("customer_id")?.asString?.toIntOrNull())
            addProperty("rating", rating)
            addProperty("message", call.body.get("message")?.asString)
        })
        return ok(null, "Review submitted")
    }

    private fun setting(key: String, missing: String): MockResponse =
        state.get(key)?.takeIf { it.isJsonObject }?.let { s -> ok(s) } ?: fail(404, missing)

    /** Stores the "image" part under a new name in `images` (base64); the user's image_url points at it. */
    private fun updateImage(call: Call): MockResponse {
        val user = user(call["id"]) ?: return fail(404, "User not found")
        val image = call.parts["image"] ?: return fail(422, "No image given")
        val images = state.getAsJsonObject("images")
        val name = "user-${user.get("id").asString}-${images.size() + 1}"
        images.addProperty(name, Base64.getEncoder().encodeToString(image))
        user.addProperty("image_url", "${url}images/$name")
        return ok(withoutPassword(user), "Profile updated successfully")
    }

    private fun removeImage(id: String?): MockResponse {
        val user = user(id) ?: return fail(404, "User not found")
        user.get("image_url")?.takeIf { it.isJsonPrimitive }?.let { state.getAsJsonObject("images").remove(it.asString.substringAfterLast("/")) }
        user.add("image_url", JsonNull.INSTANCE)
        return ok(withoutPassword(user), "Profile picture removed")
    }

    private fun image(name: String?): MockResponse {
        val data = state.getAsJsonObject("images").get(name)?.asString ?: return fail(404, "Image not found")
        return MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(Base64.getDecoder().decode(data)))
    }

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

        /** The parts of a multipart body by name (their bytes); empty for any other body. */
        val parts: Map<String, ByteArray> by lazy {
            val boundary = request.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
            val parts = mutableMapOf<String, ByteArray>()
            if (boundary != null) MultipartReader(request.body.clone(), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val name = Regex("; name=\"([^\"]*)\"").find(part.headers["Content-Disposition"] ?: "") ?: continue
                    parts[name.groupValues[1]] = part.body.readByteArray()
                }
            }
            parts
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

    /** While true, every connection drops once its request is read: the app sees a network failure. */
    @Volatile
    var offline = false

    private val dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            if (offline) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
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
