/*
 * Shows a translation in an overlay card sized to a screen rectangle, with a GIF loader until text
 * is set. The constructor runs initView, which sizes the inner layout, starts the loader, wires
 * the close button to the overlay helper and writes the first text; textset later replaces the
 * text and hides the loader. getFitFontSize computes a size that fits a box and stores it in
 * desiredTextSize.
 */
package com.my.translate.languagetranslator.view

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.my.translate.languagetranslator.AppUtils
import com.my.translate.languagetranslator.R
import com.my.translate.languagetranslator.helper.OverlayViewHelper

class LoadingViewTraslated : FrameLayout {

    lateinit var mTranslatedText: TextView
    lateinit var loading_view: ImageView
    var translated: String=""
    var originalText: String=""
    private var desiredTextSize: Float = 0f
    /**
     * Hiding the loader here is what ends the loading state; reset does not show it again.
     */
    fun textset(text: String){
        mTranslatedText.text=text
        AppUtils.log("come in setetxt"+text)
        loading_view.visibility=View.GONE
    }

    constructor(context: Context, translation: String, packageName: String, rect: Rect, overLay: OverlayViewHelper.Companion,originaltext:String) : super(context){
        initView(translation,packageName,rect,overLay,originaltext)
    }
    fun getDesiredTextSize(): Float {
        return desiredTextSize
    }

    fun setDesiredTextSize(desiredTextSize: Float) {
        this.desiredTextSize = desiredTextSize
    }
    private fun initView(
        translation: String,
        packageName: String,
        rect: Rect,
        overLay: OverlayViewHelper.Companion,
        originaltext: String
    ){
        inflate(context, R.layout.service_transnlat_text, this)
        mTranslatedText = findViewById(R.id.txtPopUpNew)
        translated=translation
        originalText=originaltext
        var  mainLay :FrameLayout=findViewById(R.id.main)
        val layoutParams: FrameLayout.LayoutParams =
            mainLay.layoutParams as FrameLayout.LayoutParams
        layoutParams.width=rect.width()
        layoutParams.height=rect.height()
        mainLay.layoutParams=layoutParams
        loading_view=findViewById(R.id.loading_view1)
        Glide.with(context).asGif().load(R.drawable.loading_animat).into(loading_view)
        var close:ImageView=findViewById(R.id.close)
        // Close is shown only for cards taller than 100 px: a 120 px rect shows it, an 80 px rect
        // hides it.
        if (layoutParams.height>100){
            close.visibility=View.VISIBLE
        }else{
            close.visibility=View.GONE
        }
        close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                overLay.removeOverLayView()
            }
        })
        // For this exact literal the loader is hidden at once and the literal itself is shown as
        // the text.
        if (translated=="No network"){
            loading_view.visibility=View.GONE
        }
        var paint: Paint = Paint()
        desiredTextSize =textSize.setTextSizeForWidth(paint,100f,translation)

        if (packageName=="com.whatsapp"){

            mTranslatedText.text=translation
        }else
        mTranslatedText.text=translation
    }
    fun getFitFontSize(
        boundWidth: Float,
        boundHeight: Float,
        paint: Paint,
        text: String
    ): Float {
        // Measuring at a huge size keeps rounding in the integer Rect bounds small, and the size
        // then scales linearly. Example: bounds of 4,000,000 by 1,000,000 in a 200 by 100 box give
        // 50 by width and 100 by height, so 50 is returned.
        val testSize = 1000000f //Standard We Use For Measuring
        // The caller's Paint keeps this test size after the call.
        paint.textSize = testSize
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        val desiredTextWidth = bounds.width() //Text Width WRT testSize
        val desiredTextHeight = bounds.height() //Text Height WRT testSize
        val desiredWidthSize =
            testSize * boundWidth / desiredTextWidth //Desired Size According to Required Width
        val desiredHeightSize =
            testSize * boundHeight / desiredTextHeight //Desired Size According to Required Height


        //Return The Min Value Of Font Size According To Width, Height
        desiredTextSize = if (desiredWidthSize < desiredHeightSize) desiredWidthSize else desiredHeightSize
        // desiredTextSize now holds this result, replacing any earlier value.
        return desiredTextSize
    }

    fun startAnimation() {

    }

    fun stopAnimation() {
    }

    fun reset() {
        mTranslatedText.text=""
    }

}
