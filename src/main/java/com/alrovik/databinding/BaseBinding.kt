package com.alrovik.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/**
 * Common part of the bindings written by hand (there is no data-binding compiler): the layouts hold
 * no binding expressions, so there is nothing to execute or observe. Each binding finds its views
 * and takes its variables in setVariable.
 */
abstract class BaseBinding(bindingComponent: Any?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {
    /**
     * Nothing is ever pending, so executePendingBindings has nothing to run.
     */
    override fun hasPendingBindings(): Boolean = false

    override fun invalidateAll() {
    }

    override fun executeBindings() {
    }

    /**
     * No observable fields are tracked, so no change ever triggers a rebind.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
}
