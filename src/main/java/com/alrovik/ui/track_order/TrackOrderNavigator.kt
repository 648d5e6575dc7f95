package com.alrovik.ui.track_order

/** The clicks the track-order layouts bind: add a review, back to home, hide or show the details. */
interface TrackOrderNavigator {
    /**
     * Bound from the layouts and reached through TrackOrderViewModel.
     */
    fun addReviewClick()
    fun backHomeClick()
    fun hideShowClick()
}
