package com.alrovik.ui.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.alrovik.R
import com.alrovik.data.local.my_preferences.MyPreferences
import javax.inject.Inject

/** The spinner shown while a request runs (also used by BaseBottomSheetDialog). */
fun createProgressDialog(context: Context): Dialog = Dialog(context).apply {
    // Not cancellable: back and outside taps leave it up until the code dismisses it.
    setContentView(R.layout.progress_dialog_layout)
    setCancelable(false)
    // The transparent window shows only the layout's own spinner, not a dialog frame.
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
}

/**
 * Inflates getLayoutId(), binds getViewModel() at getBindingVariable() and then calls setupUI()
 * for every new view. setupObserver() runs once per fragment instance, because the observers are
 * registered with the fragment itself as owner and would pile up after back navigation.
 */
abstract class BaseFragment<T : ViewDataBinding, V : BaseViewModel<*>> : Fragment() {
    @Inject
    open lateinit var myPreferences: MyPreferences
    lateinit var viewDataBinding: T
    val progressDialog: Dialog by lazy { createProgressDialog(requireActivity()) }
    private var isObserverSet = false

    abstract fun getBindingVariable(): Int

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun getViewModel(): V

    abstract fun setupUI()

    abstract fun setupObserver()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewDataBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        return viewDataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The variable goes in before the owner and the flush, so LiveData bindings start with the
        // view model present.
        viewDataBinding.setVariable(getBindingVariable(), getViewModel())
        viewDataBinding.lifecycleOwner = viewLifecycleOwner
        viewDataBinding.executePendingBindings()
        setupUI()
        // The flag lives on the fragment, not the view, so it survives a view being destroyed and
        // recreated.
        if (!isObserverSet) {
            isObserverSet = true
            setupObserver()
        }
    }
}
