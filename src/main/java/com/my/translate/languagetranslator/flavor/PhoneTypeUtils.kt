package com.my.translate.languagetranslator.flavor

import android.os.Build

/**
 * Device checks for the phones that need special handling, read from Build.
 */
object PhoneTypeUtils {

    val isXiaomi: Boolean
        get() = "Xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)

    val isTecno: Boolean
        get() = "TECNO".equals(Build.MANUFACTURER, ignoreCase = true)

    fun isRedmi3(): Boolean = isXiaomi && "Redmi 3".equals(Build.MODEL, ignoreCase = true)

    fun isRedmiNote4X(): Boolean = isXiaomi && "Redmi Note 4X".equals(Build.MODEL, ignoreCase = true)
}
