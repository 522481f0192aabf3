/*
 * Same status bar handling as BaseActivity, for screens that extend AppCompatActivity instead of
 * the plain Activity.
 */
package com.my.translate.languagetranslator

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class BaseAppCompatActivity : AppCompatActivity() {

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor()
    }

    private fun setStatusBarColor() {
        if (AppUtils.isAndroidL)
            window.statusBarColor = Color.BLACK
    }
}
