/*
 * Drives TextRecognizeService through the AppTest host. One test switches the ball on before the
 * accessibility service exists, then checks that connecting starts FloatBallService with the add
 * request and also starts Clipboard. The other sends accessibility events to a screen with
 * whole-screen translation on, and checks which events redraw the overlay and which end it.
 */
package com.my.translate.languagetranslator

import android.graphics.Rect
import android.preference.PreferenceManager
import android.view.accessibility.AccessibilityEvent
import com.my.translate.languagetranslator.Service.Clipboard
import com.my.translate.languagetranslator.floatball.FloatBallHelper
import com.my.translate.languagetranslator.floatball.FloatBallService
import com.my.translate.languagetranslator.floatball.FloatBallView
import com.my.translate.languagetranslator.helper.FloatBallStateHelper
import com.my.translate.languagetranslator.service.TextRecognizeService
import com.my.translate.languagetranslator.view.LoadingViewTraslated
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The accessibility service starts the ball and its events drive the whole-screen overlay. */
class AccessibilityServiceTest : AppTest() {

    @Test
    fun connectStartsTheStoredBallAndTheClipboardPopupService() {
        // The "CopiService" switch is on, so connecting also starts Clipboard.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CopiService", true).commit()
        grantOverlayPermission()
        // The ball was switched on before the service was enabled.
        FloatBallHelper.handleFloatBallView(app, FloatBallHelper.FLOATBALL_ACTION_ADD, 0)
        runStartedServices()
        // Overlay permission alone is not enough: without the accessibility service, the ball
        // shows in the no-permission state.
        assertEquals(FloatBallStateHelper.FLOATBALL_STATE_NO_PERMISSION, windowViews().filterIsInstance<FloatBallView>().single().getFloatBallState())

        connectAccessibilityService()
        // Connecting starts FloatBallService with ADD and open type 0. The -1 defaults make a
        // missing extra fail the asserts.
        val ball = shadowOf(app).allStartedServices.first { it.component!!.className == FloatBallService::class.java.name }
        assertEquals(FloatBallHelper.FLOATBALL_ACTION_ADD, ball.getIntExtra(FloatBallHelper.FLOATBALL_ACTION_TYPE_KEY, -1))
        assertEquals(0, ball.getIntExtra(FloatBallHelper.OPEN_FLOATBALL_TYPE, -1))
        runStartedServices()
        // Once that start has run, the single ball is active.
        assertEquals(FloatBallStateHelper.FLOATBALL_STATE_ACTIVE, windowViews().filterIsInstance<FloatBallView>().single().getFloatBallState())
        assertTrue(Clipboard::class.java in startedServiceClasses)
    }

    /**
     * Only type, package and class are set, and class defaults to a plain FrameLayout.
     */
    private fun event(type: Int, packageName: String, className: String = "android.widget.FrameLayout") =
            AccessibilityEvent.obtain(type).apply { this.packageName = packageName; this.className = className }

    @Test
    fun eventsRedrawTheWholeScreenOverlayAndHomeOrTheSystemBarEndIt() {
        showBall()
        val service = TextRecognizeService.instance!!
        // One text node inside a 320x470 root of OTHER_APP, so there is text to draw over.
        showScreen(node("android.widget.FrameLayout", null, Rect(0, 0, 320, 470),
                node("android.widget.TextView", "Hello", Rect(0, 60, 320, 120))))
        FloatBallHelper.updateAllTranslateOnValue(true, OTHER_APP)

        // A content change in the translated app redraws the overlay after 300 ms.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, OTHER_APP))
        // The redraw waits 300 ms, so idling that long runs it once.
        idleFor(300)
        assertEquals(1, windowViews().filterIsInstance<LoadingViewTraslated>().size)

        // Notifications and the system bar's content changes are ignored.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "com.android.systemui"))
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, "com.android.systemui"))
        idleFor(300)
        assertTrue(FloatBallHelper.isAllTranslateOn)
        // Still one overlay: the system UI events neither added a second one nor ended
        // translation.
        assertEquals(1, windowViews().filterIsInstance<LoadingViewTraslated>().size)

        // Home ends it.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.android.launcher3"))
        // After the home screen's window change and the wait, translation is off and the overlay
        // is removed.
        idleFor(300)
        assertFalse(FloatBallHelper.isAllTranslateOn)
        assertEquals(0, windowViews().filterIsInstance<LoadingViewTraslated>().size)

        // So does leaving the app for another one, and the system bar.
        FloatBallHelper.updateAllTranslateOnValue(true, OTHER_APP)
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.mail"))
        // No idle is needed: a window change to another package clears the flag within the event
        // call.
        assertFalse(FloatBallHelper.isAllTranslateOn)
        FloatBallHelper.updateAllTranslateOnValue(true, OTHER_APP)
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.android.systemui"))
        assertFalse(FloatBallHelper.isAllTranslateOn)
    }
}
