package com.alrovik.utils

object Validators {
    /** True for null, blank and the text "null" (how a missing server value often arrives). */
    fun isNullOrEmpty(value: String?): Boolean {
        // Trimmed before comparing, so " NULL " also counts as missing.
        return value == null || value.trim().isEmpty() || value.trim().equals("null", ignoreCase = true)
    }

    fun isNullOrEmpty(value: Collection<*>?): Boolean = value.isNullOrEmpty()
}
