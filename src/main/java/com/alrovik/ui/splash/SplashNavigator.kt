package com.alrovik.ui.splash

/** Splash has no view that calls back into the fragment. */
interface SplashNavigator
