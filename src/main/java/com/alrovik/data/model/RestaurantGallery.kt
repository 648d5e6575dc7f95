package com.alrovik.data.model

/** One gallery entry as stored for the gallery screen: an image or a video URL. */
data class RestaurantGallery(var isVideo: Boolean = false, var url: String = "")
