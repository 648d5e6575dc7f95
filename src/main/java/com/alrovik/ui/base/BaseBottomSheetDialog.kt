/*
 * Brings up a bottom sheet's binding and view model in a fixed order, so subclasses only supply
 * the layout, the variable id and the two hooks.
 */
package com.alrovik.ui.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * BaseFragment's counterpart for a bottom sheet: inflates getLayoutId(), binds getViewModel() at
 * getBindingVariable(), then calls setupUI() (the dialog exists by then) and, once per instance,
 * setupObserver().
 */
abstract class BaseBottomSheetDialog<T : ViewDataBinding, V : BaseViewModel<*>> : BottomSheetDialogFragment() {
    /**
     * Null before onCreateView runs. getViewDataBinding returns it as it is, and the !! calls in
     * onViewCreated rely on onCreateView having run first.
     */
    private var binding: T? = null
    /**
     * Built on first use, which throws if the fragment is not attached to an activity at that
     * moment.
     */
    val progressDialog: Dialog by lazy { createProgressDialog(requireActivity()) }
    /**
     * Belongs to the instance, not the view, so a recreated view does not register the observers a
     * second time.
     */
    private var isObserverSet = false

    abstract fun getBindingVariable(): Int

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun getViewModel(): V

    abstract fun setupUI()

    abstract fun setupObserver()

    fun getViewDataBinding(): T? = binding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is bound before the lifecycle owner is set, because a binding may attach
        // observers when it receives an owner and needs the view model in place by then.
        binding!!.setVariable(getBindingVariable(), getViewModel())
        binding!!.lifecycleOwner = viewLifecycleOwner
        binding!!.executePendingBindings()
        setupUI()
        if (!isObserverSet) {
            isObserverSet = true
            setupObserver()
        }
    }
}
