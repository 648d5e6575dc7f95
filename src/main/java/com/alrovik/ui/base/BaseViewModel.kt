package com.alrovik.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alrovik.data.local.data_source.Resource
import com.alrovik.utils.Event
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/** Holds the screen that handles this view model's clicks, set with setNavigator(this) as a weak reference. */
abstract class BaseViewModel<N : Any> : ViewModel() {
    /**
     * Weak, so the view model, which outlives the screen's view, does not keep the screen in
     * memory.
     */
    private var navigatorRef: WeakReference<N>? = null

    /**
     * Null before setNavigator, or once the screen has been collected.
     */
    val navigator: N?
        get() = navigatorRef?.get()

    fun setNavigator(navigator: N) {
        navigatorRef = WeakReference(navigator)
    }

    /** Posts LOADING, then the request's result (SUCCESS with data, or ERROR with the message). */
    protected fun <T> MutableLiveData<Resource<T>>.load(request: suspend () -> Resource<T>) {
        // Sets the value directly, so this must be called on the main thread. The result is
        // dropped if the view model is cleared first.
        value = Resource.loading()
        viewModelScope.launch { value = request() }
    }

    /** The same for a LiveData observed with EventObserver: each state is delivered once. */
    protected fun <T> MutableLiveData<Event<Resource<T>>>.loadEvent(request: suspend () -> Resource<T>): Job {
        value = Event(Resource.loading())
        // The Job is returned so a caller can cancel the request. Cancelling leaves LOADING as the
        // last state.
        return viewModelScope.launch { value = Event(request()) }
    }
}
