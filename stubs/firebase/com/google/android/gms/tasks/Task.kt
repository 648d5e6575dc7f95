// Stand-in for com.google.android.gms.tasks.Task (play-services-tasks, brought only by Firebase, which
// is not served here). Completed by whoever made it; listeners run on the main thread, as the real
// ones do. A listener tied to an activity is dropped when that activity is destroyed.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

class Task<TResult> internal constructor() {
    private val waiting = mutableListOf<Pair<Activity?, OnCompleteListener<TResult>>>()

    @Volatile var isComplete = false
        private set
    @Volatile var isSuccessful = false
        private set
    /**
     * Null when incomplete or failed; the real getResult throws instead.
     */
    var result: TResult? = null
        private set
    var exception: Exception? = null
        private set

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> = add(null, listener)

    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<TResult>): Task<TResult> =
        add(activity, listener)

    private fun add(activity: Activity?, listener: OnCompleteListener<TResult>): Task<TResult> {
        synchronized(waiting) {
            if (!isComplete) {
                waiting += activity to listener
                return this
            }
        }
        deliver(activity, listener)
        return this
    }

    internal fun complete(result: TResult?, exception: Exception?) {
        val listeners = synchronized(waiting) {
            this.result = result
            this.exception = exception
            isSuccessful = exception == null
            isComplete = true
            waiting.toList().also { waiting.clear() }
        }
        listeners.forEach { (activity, listener) -> deliver(activity, listener) }
    }

    private fun deliver(activity: Activity?, listener: OnCompleteListener<TResult>) {
        Handler(Looper.getMainLooper()).post {
            // The real Task drops activity listeners at onStop, not on destruction.
            if (activity == null || !activity.isDestroyed) listener.onComplete(this)
        }
    }
}
