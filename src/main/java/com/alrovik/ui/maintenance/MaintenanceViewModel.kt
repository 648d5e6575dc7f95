/*
 * Forwards the refresh click to the navigator; with no navigator attached, the click does nothing.
 */
package com.alrovik.ui.maintenance

import com.alrovik.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class MaintenanceViewModel @Inject constructor() : BaseViewModel<MaintenanceNavigator>() {
    /** The refresh button's click. */
    fun onRefresh() {
        navigator?.btnRefresh()
    }
}
