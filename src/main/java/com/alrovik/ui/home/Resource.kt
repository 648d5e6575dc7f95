package com.alrovik.ui.home

/** The result of a one-shot request that the home screen awaits (the table check). */
sealed class Resource<out T> {
    /**
     * The table check itself never returns Loading.
     */
    object Loading : Resource<Nothing>()
    data class DataError(val message: String?) : Resource<Nothing>()
    data class Success<T>(val data: T) : Resource<T>()
}
