package com.alrovik.utils

/** A LiveData value that is meant to be handled once (a result, a message). */
open class Event<out T>(private val content: T) {
    /**
     * Only getContentIfNotHandled sets it, and never back to false.
     */
    var hasBeenHandled = false
        private set

    /** Returns the content the first time and null after that. */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    /**
     * Reads the content without touching the handled flag.
     */
    fun peekContent(): T = content
}
