package com.alrovik.data.local.data_source

/** What every LiveData carries: the state of one request, its data and the server's message. */
data class Resource<out T>(val status: Status, val data: T?, val message: String?) {
    companion object {
        /**
         * Success never carries a message. Error may carry data alongside its message.
         */
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)
        fun <T> error(msg: String?, data: T? = null): Resource<T> = Resource(Status.ERROR, data, msg)
        /**
         * Loading may carry earlier data to show while waiting.
         */
        fun <T> loading(data: T? = null): Resource<T> = Resource(Status.LOADING, data, null)
    }
}
