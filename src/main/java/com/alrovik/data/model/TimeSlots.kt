package com.alrovik.data.model

/** Today's slots for each order type. */
data class TimeSlotResponce(var delivery: TimeSlots? = null, var pickup: TimeSlots? = null)

/**
 * Today's slot labels; null when the server sends none.
 */
data class TimeSlots(var today: List<String>? = null)
