package com.alrovik.databinding

import android.view.View

/** Binding of layout fragment_profile (theme1 and any unknown theme). */
class FragmentProfileBinding(bindingComponent: Any?, root: View) :
    ProfileBaseBinding(bindingComponent, root)
