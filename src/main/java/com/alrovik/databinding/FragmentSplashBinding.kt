/*
 * Gives the splash screen its Lottie animation view and keeps the view model passed through
 * setVariable under SPLASH_VIEW_MODEL.
 */
package com.alrovik.databinding

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.alrovik.R
import com.alrovik.ui.splash.SplashViewModel

/** Binding of layout fragment_splash (written by hand: there is no data-binding compiler). */
class FragmentSplashBinding(bindingComponent: Any?, root: View) :
    BaseBinding(bindingComponent, root) {
    val loadingAnim: LottieAnimationView = root.findViewById(R.id.loadingAnim)
    var splashViewModel: SplashViewModel? = null
        private set

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != SPLASH_VIEW_MODEL) return false
        // A null value clears the stored view model; any other type fails at the cast.
        splashViewModel = value as SplashViewModel?
        return true
    }

    companion object {
        const val SPLASH_VIEW_MODEL = 51
    }
}
