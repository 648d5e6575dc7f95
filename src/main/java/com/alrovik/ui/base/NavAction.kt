package com.alrovik.ui.base

import android.os.Bundle
import androidx.navigation.NavDirections

/** A navigation action with its arguments, as the hand-written Directions classes hand it to navigate(). */
data class NavAction(override val actionId: Int, override val arguments: Bundle) : NavDirections
