/*
 * Process-wide helpers for screen size, colors, status bar height, dp conversion and overlay
 * views. Every member reads through TranslateApp.application, so none may be used before
 * TranslateApp.onCreate sets it, or the lateinit access throws.
 */
package com.my.translate.languagetranslator

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

object AppUtils {

    val screenWidth: Int
        get() {
            val dm = TranslateApp.application.getResources().displayMetrics
            return dm.widthPixels
        }

    val screenHeight: Int
        get() {
            val dm = TranslateApp.application.getResources().displayMetrics
            return dm.heightPixels
        }

    val windowManager: WindowManager
        get() = TranslateApp.application.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * True below API 23, where Resources.getColor has no theme parameter. BaseActivity and
     * BaseAppCompatActivity also choose their status bar color by it.
     */
    val isAndroidL: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.M

    val isAndroidAboveN: Boolean
        get() = Build.VERSION.SDK_INT > Build.VERSION_CODES.N

    fun getColor(resources: Resources, resourceId: Int): Int {
        return if (isAndroidL) {
            resources.getColor(resourceId)
        } else {
            resources.getColor(resourceId, null)
        }
    }

    /**
     * Reads the platform's internal status_bar_height dimension by reflection; if any step throws,
     * the error is logged and 0 is returned.
     */
    val statusBarHeight: Int
        get() {
            var statusBarHeight = 0
            try {
                val c = Class.forName("com.android.internal.R\$dimen")
                val obj = c.newInstance()
                val field = c.getField("status_bar_height")
                val x = field.get(obj) as Int
                statusBarHeight = TranslateApp.application.getResources().getDimensionPixelSize(x)
            } catch (e: Exception) {
                Log.e("translateApp", "AppUtils", e)
            }

            return statusBarHeight
        }

    /**
     * True when the package is in the package_not_translate array or its name contains "launcher"
     * or "home" anywhere, e.g. "com.example.launcher3".
     */
    fun notNeedTranslate(packageName: String): Boolean {
        val blackList = TranslateApp.application.getResources().getStringArray(R.array.package_not_translate)
        return blackList.contains(packageName) || packageName.contains("launcher") || packageName.contains("home")
    }

    fun dip2px(dpValue: Float): Int {
        val dm = TranslateApp.application.resources.displayMetrics
        // applyDimension returns a float that toInt truncates: 10dp at density 2.625 is 26.25,
        // returned as 26.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, dm).toInt()
    }

    /**
     * Any exception from WindowManager.addView is only logged as a warning, so the caller cannot
     * tell that the view was not attached.
     */
    fun addView(view: View, p: ViewGroup.LayoutParams) {
        try {
            windowManager.addView(view, p)
        } catch (e: Exception) {
            Log.w("translateApp", "AppUtils addView exception", e)
        }

    }

    fun log(msg: String) {
        Log.e("translateApp", msg)
    }
}
