package com.alrovik

import com.alrovik.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: the stub backend up, MainActivity launched under Robolectric as the host launches
 * it (again when the app restarts itself), the start-up chain run, then the screen it ends on printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTestSupport() {
    @Test
    fun start() {
        launch()
        var shown = destination()
        var since = System.currentTimeMillis()
        // Gives up after 30 s if the screen never settles.
        waitUntil(30_000) {
            // When the app restarts itself, MainActivity is started again, so the old one is
            // finished and a new one launched.
            shadowOf(activity()).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name }
                ?.let { activity().finish(); launch() }
            if (destination() != shown) {
                shown = destination()
                since = System.currentTimeMillis()
            }
            // Done once a screen other than splash has stayed shown for more than 2 s.
            shown != R.id.splash && System.currentTimeMillis() - since > 2_000
        }
        val destination = navHost().navController.currentDestination!!
        println("Screen: ${destination.label} (${activity().resources.getResourceEntryName(destination.id)})")
        // Blank texts are left out of the printout.
        println("Texts: " + texts(activity().window.decorView).filter { it.isNotBlank() })
    }
}
