/*
 * Fetches an order or a reservation for the track-order screen, sends a rating, and forwards the
 * layouts' three clicks to the navigator. Each result lives in plain LiveData, so it stays as the
 * latest value for later observers.
 */
package com.alrovik.ui.track_order

import androidx.lifecycle.MutableLiveData
import com.alrovik.data.local.data_source.Resource
import com.alrovik.data.model.OrderDetail
import com.alrovik.data.model.Reservation
import com.alrovik.data.remote.ApiRepository
import com.alrovik.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Each execute* posts LOADING, then the repository's result (SUCCESS with data, or ERROR). */
@HiltViewModel
class TrackOrderViewModel @Inject constructor(private val apiRepository: ApiRepository) :
    BaseViewModel<TrackOrderNavigator>() {
    val lvFetchOrders = MutableLiveData<Resource<OrderDetail>>()
    val lvFetchReservation = MutableLiveData<Resource<Reservation>>()
    val lvSendRatings = MutableLiveData<Resource<Any>>()

    fun executeFetchOrder(orderId: String) = lvFetchOrders.load { apiRepository.getOrderDetail(orderId) }

    fun executeFetchReservation(reservationId: String) =
        lvFetchReservation.load { apiRepository.getReservation(reservationId) }

    /**
     * The arguments go to sendRatings in the same order; isDineIn travels as a String and rating
     * as an Int.
     */
    fun executeSendRatings(
        orderId: String, restaurantId: String, customerId: String, isDineIn: String, rating: Int, message: String, extra: String
    ) = lvSendRatings.load { apiRepository.sendRatings(orderId, restaurantId, customerId, isDineIn, rating, message, extra) }

    // The layouts' clicks.
    fun addReviewClick() = navigator?.addReviewClick()

    /**
     * Returns null when no navigator is attached.
     */
    fun backHomeClick() = navigator?.backHomeClick()

    fun hideShowClick() = navigator?.hideShowClick()
}
