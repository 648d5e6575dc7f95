package com.alrovik

import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.alrovik.databinding.FragmentHomeBinding
import com.alrovik.databinding.FragmentHomeFoodgoBinding
import com.alrovik.databinding.FragmentHomeGogrubzBinding
import com.alrovik.databinding.FragmentMaintenanceBinding
import com.alrovik.databinding.FragmentSplashBinding

/**
 * What the data-binding compiler would generate: the binding class of each bound layout.
 * A layout that is not listed here gets no binding (DataBindingUtil returns null).
 */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(
        bindingComponent: DataBindingComponent?,
        view: View,
        layoutId: Int
    ): ViewDataBinding? {
        return when (layoutId) {
            R.layout.fragment_splash -> FragmentSplashBinding(bindingComponent, view)
            R.layout.fragment_maintenance -> FragmentMaintenanceBinding(bindingComponent, view)
            R.layout.fragment_home -> FragmentHomeBinding(bindingComponent, view)
            R.layout.fragment_home_gogrubz -> FragmentHomeGogrubzBinding(bindingComponent, view)
            R.layout.fragment_home_foodgo -> FragmentHomeFoodgoBinding(bindingComponent, view)
            else -> null
        }
    }

    override fun getDataBinder(
        bindingComponent: DataBindingComponent?,
        views: Array<View>,
        layoutId: Int
    ): ViewDataBinding? {
        // Only <merge> layouts bind several root views; none of these layouts is one.
        return if (views.size == 1) getDataBinder(bindingComponent, views[0], layoutId) else null
    }

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(id: Int): String? = null
}
