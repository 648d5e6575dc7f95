package com.alrovik.ui.profile

/** Profile wires its clicks in code, so no view calls back through the navigator. */
interface ProfileNavigator
