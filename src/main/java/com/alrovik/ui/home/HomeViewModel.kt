/*
 * Starts the home screen's requests to ApiRepository and publishes each result in its own LiveData
 * for the fragment to observe. The menu, the last order and the time slots are wrapped in Event,
 * so an EventObserver acts on each result only once. The restaurant, the offers and the postcode
 * keep their latest value for any new observer. The menu request keeps its Job so that a newer
 * request can cancel it. The table check is a suspend call that returns its answer instead of
 * posting it.
 */
package com.alrovik.ui.home

import androidx.lifecycle.MutableLiveData
import com.alrovik.data.local.data_source.Resource
import com.alrovik.data.local.data_source.Status
import com.alrovik.data.model.AllOffers
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.data.model.OrderHistory
import com.alrovik.data.model.Postcode
import com.alrovik.data.model.RestaurantMenuSection
import com.alrovik.data.model.TimeSlotResponce
import com.alrovik.data.remote.ApiRepository
import com.alrovik.ui.base.BaseViewModel
import com.alrovik.utils.Event
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import javax.inject.Inject
import com.alrovik.ui.home.Resource as TableCheck

@HiltViewModel
class HomeViewModel @Inject constructor(private val apiRepository: ApiRepository) : BaseViewModel<HomeNavigator>() {
    val lvGetRestaurantDetail = MutableLiveData<Resource<BusinessRestaurant>>()
    val lvGetRestaurantMenu = MutableLiveData<Event<Resource<List<RestaurantMenuSection>>>>()
    val lvGetAllOffer = MutableLiveData<Resource<AllOffers>>()
    val lvGetLastOrder = MutableLiveData<Event<Resource<List<OrderHistory>>>>()
    val lvGetPostcode = MutableLiveData<Resource<Postcode>>()
    val lvGetTimeSlots = MutableLiveData<Event<Resource<TimeSlotResponce>>>()
    /**
     * The running menu load, or null before the first one; each executeRestaurantMenu call
     * replaces it.
     */
    private var menuJob: Job? = null

    /**
     * A null postcode is sent as an empty string.
     */
    fun executeRestaurantDetail(restaurantId: String, postcode: String?) =
        lvGetRestaurantDetail.load { apiRepository.getRestaurantDetail(restaurantId, postcode ?: "") }

    fun executeTimeSlots(restaurantId: String, date: String) =
        lvGetTimeSlots.loadEvent { apiRepository.getTimeSlots(restaurantId, date) }

    /** Only the newest menu request answers: an older one still running is cancelled. */
    fun executeRestaurantMenu(page: String, restaurantId: String, active: String, orderType: String) {
        menuJob?.cancel()
        menuJob = lvGetRestaurantMenu.loadEvent { apiRepository.getRestaurantMenu(page, restaurantId, active, orderType) }
    }

    fun executeGetAllOffer(restaurantId: String) = lvGetAllOffer.load { apiRepository.getAllOffers(restaurantId) }

    fun executePostcodeSearch(postcode: String) = lvGetPostcode.load { apiRepository.getPostcode(postcode) }


    /** May be called off the main thread: the values are set from the main thread. */
    fun executeLastOrderDetail(limit: String, restaurantId: String, userId: String) {
        lvGetLastOrder.loadEvent { apiRepository.getLastOrder(limit, restaurantId, userId) }
    }

    /** Whether the table belongs to the restaurant of subDomain. */
    suspend fun qRcodeScannerApi(subDomain: String, tableId: String): TableCheck<Boolean> {
        val result = apiRepository.checkTable(subDomain, tableId)
        // A successful check whose data is null or false gives Success(false); any other status
        // gives DataError with the repository's message.
        return if (result.status == Status.SUCCESS) TableCheck.Success(result.data == true)
        else TableCheck.DataError(result.message)
    }
}
