package com.alrovik.databinding

import android.view.View
import android.widget.TextView
import com.alrovik.R

/** Binding of layout fragment_profile_gogrubz (theme2), which also shows the e-mail. */
class FragmentProfileGogrubzBinding(bindingComponent: Any?, root: View) :
    ProfileBaseBinding(bindingComponent, root) {
    /**
     * Present only in the theme2 layout; construction fails if it is missing.
     */
    val tvUserProfileEmail: TextView = root.findViewById(R.id.tvUserProfileEmail)
}
