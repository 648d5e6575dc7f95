package com.alrovik.data.model

import androidx.annotation.DrawableRes

/** One entry of the profile screen's menu. */
data class ProfileMenu(val title: String, @DrawableRes val icon: Int)
