package com.alrovik.common

object Constants {
    /** Request code of screens opened for a result that may change the cart (menu search). */
    const val CODE_REFRESH = 100

    /** Request code of the camera permission asked before the dine-in scan. */
    const val PERMISSION_CODE_LOCATION = 101
}
