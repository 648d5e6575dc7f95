/*
 * Draws a red dotted line straight down the horizontal centre of the view, from its top edge to
 * its bottom edge.
 */
package com.alrovik.common.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class DottedLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint().apply {
        color = Color.RED
        style = Paint.Style.STROKE
        strokeWidth = 16f
        // A zero-length dash with a round cap renders as a 16 px dot, one every 40 px.
        pathEffect = DashPathEffect(floatArrayOf(0f, 40f), 0f)
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawLine(width / 2f, 0f, width / 2f, height.toFloat(), paint)
    }
}
