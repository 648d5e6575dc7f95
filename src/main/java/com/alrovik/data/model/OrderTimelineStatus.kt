package com.alrovik.data.model

/** One step of the order timeline: a title and, in theme3, a subtitle. */
data class OrderTimelineStatus(val title: String, val subtitle: String? = null)
