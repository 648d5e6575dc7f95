package com.alrovik.common

/** Request codes shared by the screens (each fits in 16 bits, as fragment request codes must). */
object Constants {
    /**
     * Each code is compared with the one that comes back alongside its result.
     */
    const val PERMISSION_CODE_STORAGE = 101
    const val CODE_IMAGE_PICKER = 102
    const val CODE_CAMERA_PICKER = 103

    /** Request code of screens opened for a result that may change the cart (menu search). */
    const val CODE_REFRESH = 100

    /** Request code of the camera permission asked before the dine-in scan. */
    const val PERMISSION_CODE_CAMERA = 101
}
