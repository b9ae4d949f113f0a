/*
 * Draws a 270° arc. While spinning, onDraw advances the arc's start angle and schedules the next
 * frame itself; stopSpinning leaves the arc where it was.
 */
package com.talvomex.ui.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.talvomex.R

/**
 * A spinner: an arc that turns while spin() is in effect and stands still after stopSpinning().
 */
class ProgressWheel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var isSpinning = false
        private set
    private var angle = 0f
    private val bounds = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = ContextCompat.getColor(context, R.color.colorPrimary)
    }

    fun spin() {
        isSpinning = true
        invalidate()
    }

    fun stopSpinning() {
        isSpinning = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = paint.strokeWidth
        // Insetting by the stroke width keeps the stroke, which is drawn centred on the oval's
        // edge, inside the view.
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(bounds, angle, 270f, false, paint)
        if (isSpinning) {
            // Each frame adds 10°, wrapped into 0–360; for example, 355 becomes 5.
            angle = (angle + 10f) % 360f
            postInvalidateOnAnimation()
        }
    }
}
