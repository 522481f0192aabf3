/*
 * Shows a looping loading image: initView inflates the loading layout, loads an animation into
 * this view's own animation property and starts it on the inner image, and stopAnimation and
 * startAnimation then act on that same stored animation.
 */
package com.my.translate.languagetranslator.view

import android.content.Context
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView

import com.my.translate.languagetranslator.R

class LoadingView : FrameLayout {
    constructor(context: Context) : super(context)

    init {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.layout_loading, this)
        animation = AnimationUtils.loadAnimation(context, R.anim.loading_anim)
        var loadingView: ImageView = findViewById(R.id.loading_view)
        loadingView.startAnimation(animation)

    }

    fun stopAnimation() {
        animation.cancel()
    }

    fun startAnimation() {
        animation.start()
    }
}
