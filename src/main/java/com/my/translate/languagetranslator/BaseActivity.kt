/*
 * Base activity that paints the status bar black on older devices right after the framework's
 * onCreate, so subclasses get it without extra code.
 */
package com.my.translate.languagetranslator

import android.app.Activity
import android.graphics.Color
import android.os.Bundle

open class BaseActivity : Activity() {

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor()
    }

    /**
     * Opaque black, applied only below API 23.
     */
    private fun setStatusBarColor() {
        if (AppUtils.isAndroidL)
            window.statusBarColor = Color.BLACK
    }
}
