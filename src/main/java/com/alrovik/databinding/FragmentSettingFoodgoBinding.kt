package com.alrovik.databinding

import android.view.View
import com.alrovik.R

/** Binding of layout fragment_setting_foodgo (theme3): the same rows, with a separator under three of them. */
class FragmentSettingFoodgoBinding(bindingComponent: Any?, root: View) :
    SettingRowsBinding(bindingComponent, root) {
    /**
     * Separators exist only in the theme3 layout; these are looked up after the base rows.
     */
    val viewFeedback: View = root.findViewById(R.id.viewFeedback)
    val viewLogout: View = root.findViewById(R.id.viewLogout)
    val viewDelete: View = root.findViewById(R.id.viewDelete)
}
