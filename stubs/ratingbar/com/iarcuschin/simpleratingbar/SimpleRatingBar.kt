// Stands in for com.iarcuschin:simpleratingbar's SimpleRatingBar, which is not served here: a plain
// row of five stars; tapping the n-th star sets the rating to n. Only `rating`, which TrackOrder's
// review dialog reads, is kept.
package com.iarcuschin.simpleratingbar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

class SimpleRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    var rating: Float = 0f
        set(value) {
            field = value
            for (i in 0 until childCount) (getChildAt(i) as TextView).text = if (i < value) "★" else "☆"
        }

    init {
        // Always five stars, whatever the XML attributes ask.
        repeat(5) { i -> addView(TextView(context).apply { textSize = 32f; setOnClickListener { rating = i + 1f } }) }
        rating = 0f
    }
}
