// Stand-in for com.google.android.gms.tasks.OnCompleteListener (play-services-tasks, brought only by
// Firebase, which is not served here).
package com.google.android.gms.tasks

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}
