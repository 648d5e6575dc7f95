package com.alrovik.data.model

/** The restaurant's gallery settings and the app version the server asks for. */
data class GalleryVideo(
    var gallery_image_visible: Boolean? = null,
    var gallery_video_visible: Boolean? = null,
    var android_restaurant_app_version: Float? = null,
    var images: List<GalleryImageItem>? = null,
    var videos: List<GalleryVideoItem>? = null,
)

/**
 * One gallery picture; image_url is null when the server leaves it out.
 */
data class GalleryImageItem(var image_url: String? = null)

/**
 * One gallery video; link is null when the server leaves it out.
 */
data class GalleryVideoItem(var link: String? = null)
