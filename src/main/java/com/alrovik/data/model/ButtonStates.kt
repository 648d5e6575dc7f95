package com.alrovik.data.model

/** Whether the gallery and video buttons show ("Show"/"Hide"). */
data class ButtonStates(var gallery: String? = null, var video: String? = null)
