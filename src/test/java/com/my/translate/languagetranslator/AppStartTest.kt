package com.my.translate.languagetranslator

import com.my.translate.languagetranslator.floatball.FloatBallHelper
import com.my.translate.languagetranslator.floatball.FloatBallService
import com.my.translate.languagetranslator.floatball.FloatBallView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import com.my.translate.languagetranslator.clipboard.ClipMonitorService
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** TranslateApp's start restores a ball shown before only while both permissions hold. */
class AppStartTest : AppTest() {

    private fun startWithBallShownBefore() {
        SharedPreferenceUtils.putIntValue(SharedPreferenceUtils.FLOAT_BALL_IS_SHOWN_KEY, SharedPreferenceUtils.FLOATBALL_IS_SHOWN_TRUE)
        app.onCreate()
    }

    private fun startedNames() = shadowOf(app).allStartedServices.map { it.component!!.className }

    @Test
    fun ballShownBeforeIsRestoredWhenBothPermissionsHold() {
        connectAccessibilityService()
        grantOverlayPermission()
        runStartedServices()
        assertEquals(0, windowViews().size)

        startWithBallShownBefore()
        // The start adds the ball, then starts clip monitoring, its switch being on by default.
        waitFor { ClipMonitorService::class.java.name in startedNames() }
        assertEquals(listOf(FloatBallService::class.java.name, ClipMonitorService::class.java.name), startedNames())
        runStartedServices()
        assertEquals(1, windowViews().filterIsInstance<FloatBallView>().size)
    }

    @Test
    fun storedFlagIsClearedWithoutPermissions() {
        grantOverlayPermission()
        startWithBallShownBefore()
        // The last thing the start does here is to reset the stored open type.
        waitFor { SharedPreferenceUtils.getIntValue(FloatBallHelper.OPEN_FLOATBALL_TYPE, 0) == FloatBallHelper.CLOSE_FLOATBALL }
        assertFalse(FloatBallHelper.mIsShown)
        assertEquals(SharedPreferenceUtils.FLOATBALL_IS_SHOWN_FALSE, SharedPreferenceUtils.getIntValue(SharedPreferenceUtils.FLOAT_BALL_IS_SHOWN_KEY, -1))
        assertEquals(listOf(ClipMonitorService::class.java.name), startedNames().distinct())
    }
}
