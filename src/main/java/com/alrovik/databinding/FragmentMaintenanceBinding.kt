package com.alrovik.databinding

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import com.alrovik.R
import com.alrovik.ui.maintenance.MaintenanceViewModel

/**
 * Binding of layout fragment_maintenance (written by hand: there is no data-binding compiler).
 * The refresh button's click goes to the bound view model's onRefresh().
 */
class FragmentMaintenanceBinding(bindingComponent: Any?, root: View) :
    BaseBinding(bindingComponent, root) {
    val progressMaintenance: ProgressBar = root.findViewById(R.id.progress_maintenance)
    val btnRefresh: Button = root.findViewById(R.id.btnRefresh)
    var maintenanceViewModel: MaintenanceViewModel? = null
        private set

    init {
        // Wired once; clicks before a view model is bound do nothing.
        btnRefresh.setOnClickListener { maintenanceViewModel?.onRefresh() }
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != MAINTENANCE_VIEW_MODEL) return false
        // A wrong type throws ClassCastException; null unbinds, and the button then ignores
        // clicks.
        maintenanceViewModel = value as MaintenanceViewModel?
        return true
    }

    companion object {
        /**
         * The only variable id this binding accepts.
         */
        const val MAINTENANCE_VIEW_MODEL = 27
    }
}
