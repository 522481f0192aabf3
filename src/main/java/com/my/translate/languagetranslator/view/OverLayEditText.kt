/*
 * Draws a translucent rounded outline at a given rectangle on top of the TextView's own content.
 * The paint is set up once in init and reused by every onDraw, and because super.onDraw runs first
 * the outline lands over the text.
 */
package com.my.translate.languagetranslator.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.widget.TextView

import com.my.translate.languagetranslator.AppUtils
import com.my.translate.languagetranslator.R

class OverLayEditText(context: Context, rect: Rect) : TextView(context) {

    private var rect: Rect
    private var paint: Paint
    private val round = AppUtils.dip2px(4f)

    init {
        this.rect = rect

        paint = Paint()
        paint.color = AppUtils.getColor(resources, R.color.item_rect_color)
        // 153 of 255 gives about 60% opacity.
        paint.alpha = 153
        paint.strokeWidth = (round / 2).toFloat()
        paint.style = Paint.Style.STROKE

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRoundRect(
            rect.left.toFloat(), rect.top.toFloat(),
            rect.right.toFloat(), rect.bottom.toFloat(),
            round.toFloat(), round.toFloat(), paint
        )


    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

    }


}
