package com.my.translate.languagetranslator

import com.my.translate.languagetranslator.floatball.FloatBallHelper
import com.my.translate.languagetranslator.floatball.FloatBallView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J1: TranslateApp's start restores a ball shown before only while both permissions hold. */
class AppStartTest : AppTest() {

    private fun startWithBallShownBefore() {
        SharedPreferenceUtils.putIntValue(SharedPreferenceUtils.FLOAT_BALL_IS_SHOWN_KEY, SharedPreferenceUtils.FLOATBALL_IS_SHOWN_TRUE)
        app.onCreate()
    }

    @Test
    fun ballShownBeforeIsRestoredWhenBothPermissionsHold() {
        connectAccessibilityService()
        grantOverlayPermission()
        runStartedServices()
        assertEquals(0, windowViews().size)

        startWithBallShownBefore()
        waitFor { shadowOf(app).peekNextStartedService() != null }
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
        assertEquals(null, shadowOf(app).peekNextStartedService())
    }
}
