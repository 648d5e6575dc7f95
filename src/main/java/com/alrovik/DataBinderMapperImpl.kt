/*
 * Maps each bound layout id of the app to the constructor of its generated binding class, and the
 * merged mapper in androidx.databinding registers an instance of it through addMapper. The
 * single-view getDataBinder holds the whole table. The array overload only unwraps a one-view
 * array into that table. The tag lookup always answers 0 and the BR-id lookup always answers null,
 * so neither adds anything to what the merged mapper can find.
 */
package com.alrovik

import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.alrovik.databinding.FragmentChangePasswordBinding
import com.alrovik.databinding.FragmentHomeBinding
import com.alrovik.databinding.FragmentHomeFoodgoBinding
import com.alrovik.databinding.FragmentHomeGogrubzBinding
import com.alrovik.databinding.FragmentMaintenanceBinding
import com.alrovik.databinding.FragmentProfileBinding
import com.alrovik.databinding.FragmentProfileFoodgoBinding
import com.alrovik.databinding.FragmentProfileGogrubzBinding
import com.alrovik.databinding.FragmentRewardsBinding
import com.alrovik.databinding.FragmentSettingBinding
import com.alrovik.databinding.FragmentSettingFoodgoBinding
import com.alrovik.databinding.FragmentSplashBinding
import com.alrovik.databinding.FragmentTrackOrderBinding
import com.alrovik.databinding.FragmentTrackOrderFoodgpBinding
import com.alrovik.databinding.FragmentTrackOrderGogrubzBinding

/**
 * What the data-binding compiler would generate: the binding class of each bound layout.
 * A layout that is not listed here gets no binding (DataBindingUtil returns null).
 */
class DataBinderMapperImpl : DataBinderMapper() {
    /**
     * Each branch hands the caller's component and root view to the matching binding's
     * constructor. The layoutId alone picks the class, and the view is taken to be the root
     * inflated from that same layout.
     */
    override fun getDataBinder(
        bindingComponent: DataBindingComponent?,
        view: View,
        layoutId: Int
    ): ViewDataBinding? {
        // The _gogrubz, _foodgo and _foodgp layouts are ids of their own with their own binding
        // classes, so each variant needs its own branch beside its base layout.
        return when (layoutId) {
            R.layout.fragment_splash -> FragmentSplashBinding(bindingComponent, view)
            R.layout.fragment_maintenance -> FragmentMaintenanceBinding(bindingComponent, view)
            R.layout.fragment_profile -> FragmentProfileBinding(bindingComponent, view)
            R.layout.fragment_profile_gogrubz -> FragmentProfileGogrubzBinding(bindingComponent, view)
            R.layout.fragment_profile_foodgo -> FragmentProfileFoodgoBinding(bindingComponent, view)
            R.layout.fragment_track_order -> FragmentTrackOrderBinding(bindingComponent, view)
            R.layout.fragment_track_order_gogrubz -> FragmentTrackOrderGogrubzBinding(bindingComponent, view)
            R.layout.fragment_track_order_foodgp -> FragmentTrackOrderFoodgpBinding(bindingComponent, view)
            R.layout.fragment_setting -> FragmentSettingBinding(bindingComponent, view)
            R.layout.fragment_setting_foodgo -> FragmentSettingFoodgoBinding(bindingComponent, view)
            R.layout.fragment_change_password -> FragmentChangePasswordBinding(bindingComponent, view)
            R.layout.fragment_rewards -> FragmentRewardsBinding(bindingComponent, view)
            R.layout.fragment_home -> FragmentHomeBinding(bindingComponent, view)
            R.layout.fragment_home_gogrubz -> FragmentHomeGogrubzBinding(bindingComponent, view)
            R.layout.fragment_home_foodgo -> FragmentHomeFoodgoBinding(bindingComponent, view)
            else -> null
        }
    }

    /**
     * With views = [root] this gives the same binding as the single-view overload. An empty or
     * longer array yields null, and views[0] is read only after the size check, so an empty array
     * does not throw.
     */
    override fun getDataBinder(
        bindingComponent: DataBindingComponent?,
        views: Array<View>,
        layoutId: Int
    ): ViewDataBinding? {
        // Only <merge> layouts bind several root views; none of these layouts is one.
        return if (views.size == 1) getDataBinder(bindingComponent, views[0], layoutId) else null
    }

    /**
     * Every tag yields 0, which is not a layout id, so this mapper never resolves a layout from a
     * view's tag.
     */
    override fun getLayoutId(tag: String?): Int = 0

    /**
     * No BR ids are mapped to names, so each id yields null.
     */
    override fun convertBrIdToString(id: Int): String? = null
}
