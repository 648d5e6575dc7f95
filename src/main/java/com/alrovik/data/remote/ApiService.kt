/*
 * Declares the Retrofit endpoints of the restaurant server. Each is a suspend function that
 * returns the raw Response of an ApiResponse envelope, so ApiRepository can check both the HTTP
 * status and the body. The paths are relative and resolve against ApiConfig.baseUrl, which always
 * gets the trailing slash Retrofit needs. Reads use GET with path and query values, writes use
 * form-encoded or multipart POST, and removals use DELETE.
 */
package com.alrovik.data.remote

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
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * getRestaurantDetail uses this same path and only adds the postcode query.
     */
    @GET("restaurants/{id}")
    suspend fun getRestaurantDetails(@Path("id") restaurantId: String): Response<ApiResponse<BusinessRestaurant>>

    @GET("restaurants/{id}/gallery")
    suspend fun getGalleryVideo(@Path("id") restaurantId: String): Response<ApiResponse<GalleryVideo>>

    @GET("site-settings")
    suspend fun getSiteSettings(): Response<ApiResponse<SiteSettings>>

    @GET("referral-settings")
    suspend fun getReferrals(): Response<ApiResponse<Referral>>

    @GET("reward-settings")
    suspend fun getRewards(): Response<ApiResponse<RewardPoint>>

    /**
     * This path also serves deleteAccount, which sends DELETE to it instead.
     */
    @GET("users/{id}")
    suspend fun getUser(@Path("id") userId: String): Response<ApiResponse<UserDetails>>

    /** The picture as two parts of the same form: "image" and "thumbnail". */
    @Multipart
    @POST("users/{id}/image")
    suspend fun updateProfileImage(
        @Path("id") userId: String,
        @Part image: MultipartBody.Part,
        @Part thumbnail: MultipartBody.Part
    ): Response<ApiResponse<UserDetails>>

    /**
     * Like the upload, it answers with the updated user.
     */
    @DELETE("users/{id}/image")
    suspend fun removeProfileImage(@Path("id") userId: String): Response<ApiResponse<UserDetails>>

    @GET("orders/{id}")
    suspend fun getOrderDetail(@Path("id") orderId: String): Response<ApiResponse<OrderDetail>>

    @GET("reservations/{id}")
    suspend fun getReservation(@Path("id") reservationId: String): Response<ApiResponse<Reservation>>

    /**
     * is_dinein goes as a string and rating as a number, both as form fields of one POST.
     */
    @FormUrlEncoded
    @POST("reviews")
    suspend fun sendRatings(
        @Field("order_id") orderId: String,
        @Field("restaurant_id") restaurantId: String,
        @Field("customer_id") customerId: String,
        @Field("is_dinein") isDineIn: String,
        @Field("rating") rating: Int,
        @Field("message") message: String,
        @Field("extra") extra: String,
    ): Response<ApiResponse<Any>>

    /** Without old_password (left out when null) it is a reset after "forgot password". */
    @FormUrlEncoded
    @POST("users/{id}/password")
    suspend fun changePassword(
        @Path("id") userId: String,
        @Field("new_password") newPassword: String,
        @Field("old_password") oldPassword: String?
    ): Response<ApiResponse<Any>>

    /**
     * Clears the user's cart on the server through the user's own path.
     */
    @DELETE("users/{id}/cart")
    suspend fun deleteCart(@Path("id") userId: String): Response<ApiResponse<Any>>

    @DELETE("users/{id}")
    suspend fun deleteAccount(@Path("id") userId: String): Response<ApiResponse<Any>>

    /** The restaurant as seen from a postcode (delivery "no" where it does not deliver). */
    @GET("restaurants/{id}")
    suspend fun getRestaurantDetail(
        @Path("id") restaurantId: String, @Query("postcode") postcode: String
    ): Response<ApiResponse<BusinessRestaurant>>

    /**
     * date is sent exactly as the caller formats it; the reply holds today's slots for each order
     * type.
     */
    @GET("restaurants/{id}/time-slots")
    suspend fun getTimeSlots(@Path("id") restaurantId: String, @Query("date") date: String): Response<ApiResponse<TimeSlotResponce>>

    /**
     * All four values are strings, page and active included, and each becomes a query parameter.
     */
    @GET("restaurants/{id}/menu")
    suspend fun getRestaurantMenu(
        @Path("id") restaurantId: String, @Query("page") page: String, @Query("active") active: String,
        @Query("order_type") orderType: String
    ): Response<ApiResponse<List<RestaurantMenuSection>>>

    @GET("restaurants/{id}/offers")
    suspend fun getAllOffers(@Path("id") restaurantId: String): Response<ApiResponse<AllOffers>>

    /**
     * The postcode is a path segment, so Retrofit percent-encodes characters such as spaces in it.
     */
    @GET("postcodes/{postcode}")
    suspend fun getPostcode(@Path("postcode") postcode: String): Response<ApiResponse<Postcode>>


    /**
     * Only the user id is in the path; the restaurant and the limit narrow the list through the
     * query.
     */
    @GET("users/{id}/orders")
    suspend fun getLastOrder(
        @Path("id") userId: String, @Query("restaurant_id") restaurantId: String, @Query("limit") limit: String
    ): Response<ApiResponse<List<OrderHistory>>>

    /**
     * Sub-domain and table id are both path segments, and the envelope's data is a bare Boolean.
     */
    @GET("tables/{sub_domain}/{table_id}")
    suspend fun checkTable(@Path("sub_domain") subDomain: String, @Path("table_id") tableId: String): Response<ApiResponse<Boolean>>
}
