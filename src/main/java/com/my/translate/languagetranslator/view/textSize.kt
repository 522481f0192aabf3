package com.my.translate.languagetranslator.view

import android.graphics.Paint
import android.graphics.Rect

object textSize {

    /**
     * The text size at which the text is desiredWidth wide: measured at a test size, then scaled.
     * The paint is left at the new size.
     */
    fun setTextSizeForWidth(paint: Paint, desiredWidth: Float, text: String): Float {
        val testTextSize = 48f
        paint.textSize = testTextSize
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        val desiredTextSize = testTextSize * desiredWidth / bounds.width()
        paint.textSize = desiredTextSize
        return desiredTextSize
    }
}
