package com.alrovik.databinding

import android.view.View
import android.widget.LinearLayout
import com.alrovik.R

/** Binding of layout fragment_profile_foodgo (theme3), whose menu has a container of its own. */
class FragmentProfileFoodgoBinding(bindingComponent: Any?, root: View) :
    ProfileBaseBinding(bindingComponent, root) {
    /**
     * Only the theme3 layout has this container; construction fails without it.
     */
    val llProfileMenu: LinearLayout = root.findViewById(R.id.llProfileMenu)
}
