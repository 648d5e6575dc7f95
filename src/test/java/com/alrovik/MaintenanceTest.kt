/*
 * Starts the app while the stub's remote config reports maintenance, then changes the config and
 * taps refresh on the maintenance screen. The tests check that refreshing leads to login, to the
 * update screen, or keeps the maintenance screen with a progress indicator that clears when the
 * fetch ends.
 */
package com.alrovik

import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaintenanceTest : AppTestSupport() {
    private val config: JsonObject get() = backend.state.getAsJsonObject("remote_config")

    /** Taps refresh [taps] times in a row: no answer is handled before the last tap. */
    private fun refreshWith(inMaintenance: Boolean, version: Double, taps: Int = 1) {
        preferences.isWelcomed = true
        // Maintenance is set before launch so the start routes there; the values written after
        // apply only to the refresh fetch.
        config.add("is_in_maintenance", JsonPrimitive(true))
        launch()
        waitForDestination(R.id.maintenance)
        config.add("is_in_maintenance", JsonPrimitive(inMaintenance))
        // With 7.0 the app carries on to login; 8.0 leads to the update screen.
        config.add("app_verion_individual", JsonPrimitive(version))
        val refresh = activity().findViewById<View>(R.id.btnRefresh)
        repeat(taps) { refresh.performClick() }
    }

    @Test
    fun refreshAfterMaintenanceStartsAgain() {
        // A second tap before the fetch ends: its answer comes after the first one left the screen.
        refreshWith(false, 7.0, taps = 2)
        waitUntil { destination() == R.id.login }
    }

    @Test
    fun refreshWithNewerVersionAsksForUpdate() {
        refreshWith(false, 8.0)
        waitUntil { destination() == R.id.update_app }
    }

    @Test
    fun refreshStillInMaintenanceStaysAndShowsProgressUntilTheFetchEnds() {
        refreshWith(true, 7.0)
        val progress = activity().findViewById<View>(R.id.progress_maintenance)
        // The progress shows right after the tap, before the looper has run the fetch.
        assertEquals(View.VISIBLE, progress.visibility)
        waitUntil { progress.visibility == View.GONE }
        assertEquals(R.id.maintenance, destination())
    }
}
