/*
 * Builds the navigation actions that leave the maintenance screen, either to the update screen or
 * back to the splash screen; neither carries arguments.
 */
package com.alrovik.ui.maintenance

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.alrovik.R

class MaintenanceDirections private constructor() {
    companion object {
        fun actionMaintenanceToUpdate(): NavDirections =
            ActionOnlyNavDirections(R.id.action_maintenance_to_update)

        fun actionMaintenanceToSplash(): NavDirections =
            ActionOnlyNavDirections(R.id.action_maintenance_to_splash)
    }
}
