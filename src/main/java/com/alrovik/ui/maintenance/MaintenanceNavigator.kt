package com.alrovik.ui.maintenance

/**
 * Called by the view model when the refresh button is clicked.
 */
interface MaintenanceNavigator {
    fun btnRefresh()
}
