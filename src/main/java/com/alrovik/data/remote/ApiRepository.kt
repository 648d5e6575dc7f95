/*
 * Wraps each ApiService endpoint in a suspend method that returns a Resource instead of a Retrofit
 * Response. Every method passes its request to the private call. call runs the request, unwraps
 * the ApiResponse envelope, and turns HTTP failures, network errors and malformed JSON into
 * Resource.error with a message, which errorMessage pulls from an error body. The repository keeps
 * no state beyond the injected service, so its methods may be called in any order.
 */
package com.alrovik.data.remote

import com.alrovik.data.local.data_source.Resource
import com.alrovik.data.model.AllOffers
import com.alrovik.data.model.ApiResponse
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.data.model.GalleryVideo
import com.alrovik.data.model.OrderDetail
import com.alrovik.data.model.OrderHistory
import com.alrovik.data.model.Postcode
import com.alrovik.data.model.Referral
import com.alrovik.data.model.Reservation
import com.alrovik.data.model.RestaurantMenuSection
import com.alrovik.data.model.RewardPoint
import com.alrovik.data.model.SiteSettings
import com.alrovik.data.model.TimeSlotResponce
import com.alrovik.data.model.UserDetails
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ApiRepository @Inject constructor(private val api: ApiService) {

    suspend fun getRestaurantDetails(restaurantId: String): Resource<BusinessRestaurant> =
        call { api.getRestaurantDetails(restaurantId) }

    suspend fun getGalleryVideo(restaurantId: String): Resource<GalleryVideo> =
        call { api.getGalleryVideo(restaurantId) }

    suspend fun getSiteSettings(): Resource<SiteSettings> = call { api.getSiteSettings() }

    suspend fun getReferrals(): Resource<Referral> = call { api.getReferrals() }

    suspend fun getRewards(): Resource<RewardPoint> = call { api.getRewards() }

    suspend fun getUser(userId: String): Resource<UserDetails> = call { api.getUser(userId) }

    suspend fun updateProfileImage(userId: String, image: File, thumbnail: File): Resource<UserDetails> =
        call { api.updateProfileImage(userId, imagePart("image", image), imagePart("thumbnail", thumbnail)) }

    suspend fun removeProfileImage(userId: String): Resource<UserDetails> = call { api.removeProfileImage(userId) }

    /**
     * The part's filename is the file's own name, and OkHttp reads the file only when the request
     * body is written.
     */
    private fun imagePart(name: String, file: File) =
        MultipartBody.Part.createFormData(name, file.name, file.asRequestBody("image/*".toMediaType()))

    suspend fun getOrderDetail(orderId: String): Resource<OrderDetail> = call { api.getOrderDetail(orderId) }

    suspend fun getReservation(reservationId: String): Resource<Reservation> = call { api.getReservation(reservationId) }

    suspend fun sendRatings(
        orderId: String, restaurantId: String, customerId: String, isDineIn: String, rating: Int, message: String, extra: String
    ): Resource<Any> = call { api.sendRatings(orderId, restaurantId, customerId, isDineIn, rating, message, extra) }

    suspend fun changePassword(userId: String, newPassword: String, oldPassword: String?): Resource<Any> =
        call { api.changePassword(userId, newPassword, oldPassword) }

    suspend fun deleteCart(userId: String): Resource<Any> = call { api.deleteCart(userId) }

    suspend fun deleteAccount(userId: String): Resource<Any> = call { api.deleteAccount(userId) }

    suspend fun getRestaurantDetail(restaurantId: String, postcode: String): Resource<BusinessRestaurant> =
        call { api.getRestaurantDetail(restaurantId, postcode) }

    suspend fun getTimeSlots(restaurantId: String, date: String): Resource<TimeSlotResponce> =
        call { api.getTimeSlots(restaurantId, date) }

    /**
     * This method takes page before restaurantId but passes restaurantId first to the service, so
     * callers must follow this method's order.
     */
    suspend fun getRestaurantMenu(page: String, restaurantId: String, active: String, orderType: String):
        Resource<List<RestaurantMenuSection>> = call { api.getRestaurantMenu(restaurantId, page, active, orderType) }

    suspend fun getAllOffers(restaurantId: String): Resource<AllOffers> = call { api.getAllOffers(restaurantId) }

    suspend fun getPostcode(postcode: String): Resource<Postcode> = call { api.getPostcode(postcode) }


    /**
     * This method takes limit, restaurantId, userId; the service takes them in reverse, with
     * userId in the path.
     */
    suspend fun getLastOrder(limit: String, restaurantId: String, userId: String): Resource<List<OrderHistory>> =
        call { api.getLastOrder(userId, restaurantId, limit) }

    suspend fun checkTable(subDomain: String, tableId: String): Resource<Boolean> = call { api.checkTable(subDomain, tableId) }

    /** Success only when HTTP is ok and the envelope's status is true; otherwise the server's message. */
    private suspend fun <T> call(request: suspend () -> Response<ApiResponse<T>>): Resource<T> =
        try {
            val response = request()
            val body = response.body()
            // Example: an HTTP 204 has no body, so it reaches the last branch, and since errorBody
            // is null on success it becomes "Request failed (HTTP 204)".
            when {
                // The data may still be null here when the envelope carries none.
                response.isSuccessful && body != null && body.status -> Resource.success(body.data)
                // A 2xx whose envelope says false reports the server's message, or a generic text
                // when there is none.
                response.isSuccessful && body != null -> Resource.error(body.message ?: "Request failed")
                else -> Resource.error(errorMessage(response))
            }
        } catch (e: IOException) {
            // Only IOException and JsonParseException are caught; any other exception reaches the
            // caller.
            Resource.error(e.message ?: e.toString())
        } catch (e: JsonParseException) {
            Resource.error(e.message ?: "Malformed server reply")
        }

    private fun errorMessage(response: Response<*>): String {
        val message = try {
            // string() consumes the error body, so it can be read only once.
            val json = JsonParser.parseString(response.errorBody()?.string() ?: "")
            // Only a top-level JSON object counts, and a primitive message such as a number comes
            // back in string form.
            json.takeIf { it.isJsonObject }?.asJsonObject?.get("message")?.takeIf { it.isJsonPrimitive }?.asString
        } catch (e: Exception) {
            null
        }
        // Example: a 500 whose body is {"error":"x"} has no message key, so it yields "Request
        // failed (HTTP 500)".
        return message ?: "Request failed (HTTP ${response.code()})"
    }
}
