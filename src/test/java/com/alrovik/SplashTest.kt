package com.alrovik

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashTest : AppTestSupport() {
    @Test
    fun guestLandsOnLogin() {
        preferences.isWelcomed = true
        launch()
        waitUntil { destination() == R.id.login }
        assertEquals(R.id.login, destination())
    }
}
