/*
 * Checks the float ball's state timeline, touch handling, network refresh, state priority and
 * position arithmetic. Tests show the ball, advance time with idleFor and feed MotionEvents
 * through touch. They then read getFloatBallState, the window layout params and the position saved
 * in SharedPreferenceUtils. The hold-to-move hint shown with a fresh ball holds back the sleep
 * state, so it must be dismissed and recorded before the ball can sleep.
 */
package com.my.translate.languagetranslator

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.WindowManager
import com.my.translate.languagetranslator.floatball.FloatBallHelper
import com.my.translate.languagetranslator.floatball.FloatBallService
import com.my.translate.languagetranslator.floatball.FloatBallView
import com.my.translate.languagetranslator.floatball.NetworkChangeReceiver
import com.my.translate.languagetranslator.helper.FloatBallStateHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The float ball's states, moves and network refresh. */
class FloatBallTest : AppTest() {
    private val active = FloatBallStateHelper.FLOATBALL_STATE_ACTIVE
    private val inactive = FloatBallStateHelper.FLOATBALL_STATE_INACTIVE
    private val sleep = FloatBallStateHelper.FLOATBALL_STATE_SLEEP

    @Test
    fun activeTurnsInactiveThenSleepsOnceTheHintWasDismissed() {
        val ball = showBall()
        // At first show the hint is the only window view besides the ball.
        val hint = windowViews().single { it !is FloatBallView }
        assertEquals(active, ball.getFloatBallState())
        idleFor(3000)
        assertEquals(inactive, ball.getFloatBallState())
        idleFor(3000)
        // While the hint is up, the ball stops at inactive and does not sleep.
        assertEquals(inactive, ball.getFloatBallState())

        // A touch dismisses the hold-to-move hint; from then on the ball goes to sleep.
        touch(ball, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(ball, MotionEvent.ACTION_UP, 10f, 10f)
        idle()
        assertTrue(hint !in windowViews())
        // Dismissing the hint records it in preferences, so it is not shown again.
        assertTrue(SharedPreferenceUtils.getBooleanValue(SharedPreferenceUtils.HAS_SHOWN_HOLD_TO_MOVE_KEY, false))
        assertEquals(active, ball.getFloatBallState())
        idleFor(3000)
        assertEquals(inactive, ball.getFloatBallState())
        idleFor(3000)
        // The timeline is 3 s active, then 3 s inactive, then sleep.
        assertEquals(sleep, ball.getFloatBallState())
        // A sleeping ball carries FLAG_LAYOUT_NO_LIMITS, which lets its window extend past the
        // screen edges.
        assertTrue((ball.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS != 0)
    }

    @Test
    fun longPressDragSnapsToTheNearestEdgeAndSavesThePosition() {
        val ball = showBall()
        // All events share one down time, so they form a single gesture.
        val downTime = SystemClock.uptimeMillis()
        touch(ball, MotionEvent.ACTION_DOWN, 10f, 10f, downTime)
        // Holding for one second before moving makes it a long press, which is what allows the
        // drag.
        idleFor(1000)
        touch(ball, MotionEvent.ACTION_MOVE, 250f, 200f, downTime)
        touch(ball, MotionEvent.ACTION_UP, 250f, 200f, downTime)
        idle()
        // The ball ends at x equal to the screen width, the right edge. That x and the current
        // screen height are saved so the y can be rescaled on another screen.
        assertEquals(AppUtils.screenWidth, (ball.layoutParams as WindowManager.LayoutParams).x)
        assertEquals(AppUtils.screenWidth, SharedPreferenceUtils.getIntValue(SharedPreferenceUtils.FLOATBALL_POSITION_X_KEY, -1))
        assertEquals(AppUtils.screenHeight, SharedPreferenceUtils.getIntValue(SharedPreferenceUtils.FLOATBALL_POSITION_SCREENHEIGHT, -1))
    }

    @Test
    fun flingTowardsItsEdgeSendsTheBallToSleep() {
        val ball = showBall()
        val downTime = SystemClock.uptimeMillis()
        // Moving 40 px left every 10 ms, from 200 to 40, makes a fast fling towards the edge.
        touch(ball, MotionEvent.ACTION_DOWN, 200f, 100f, downTime)
        for (x in listOf(160f, 120f, 80f)) {
            idleFor(10)
            touch(ball, MotionEvent.ACTION_MOVE, x, 100f, downTime)
        }
        idleFor(10)
        touch(ball, MotionEvent.ACTION_UP, 40f, 100f, downTime)
        idle()
        assertEquals(sleep, ball.getFloatBallState())
    }

    @Test
    fun networkBroadcastsRefreshTheState() {
        val ball = showBall()
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectivity = shadowOf(manager)
        // The real network info is kept so it can be restored below.
        val network = manager.activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        // Each connectivity broadcast makes the ball re-check the network and update its state.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertEquals(FloatBallStateHelper.FLOATBALL_STATE_NO_NETWORK, ball.getFloatBallState())

        connectivity.setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertEquals(active, ball.getFloatBallState())
    }

    @Test
    fun stateRulesClipboardBeatsNoPermissionWhichBeatsNoNetwork() {
        val ball = showBall()
        disconnectAccessibilityService()
        NetworkChangeReceiver.mIsNetWorkEnable = false
        FloatBallService.updateState(FloatBallHelper.FLOATBALL_ACTION_UPDATE_STATE, FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_NETWORK_CHANGED)
        idle()
        // With both permission and network missing, no permission wins.
        assertEquals(FloatBallStateHelper.FLOATBALL_STATE_NO_PERMISSION, ball.getFloatBallState())

        FloatBallService.updateState(FloatBallHelper.FLOATBALL_ACTION_UPDATE_STATE, FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_CLIPBOARD)
        idle()
        assertEquals(FloatBallStateHelper.FLOATBALL_STATE_CLIPBOARD, ball.getFloatBallState())
        // A ball opened by hand leaves the clipboard state after 3 s, and stays shown.
        idleFor(3000)
        // When the clipboard state ends after 3 s, the ball falls back to the next rule, no
        // permission.
        assertEquals(FloatBallStateHelper.FLOATBALL_STATE_NO_PERMISSION, ball.getFloatBallState())
        assertTrue(ball in windowViews())
    }

    @Test
    fun positionRulesScaleTheSavedYToTheScreen() {
        // translateY scales a saved y by new height over old height: 1000 * 1500 / 2000 = 750.
        assertEquals(750, FloatBallHelper.translateY(1000, 2000, 1500))
        // With nothing saved, y starts at the screen middle less the status bar, but never below
        // 60.
        assertEquals(Math.max(60, AppUtils.screenHeight / 2 - AppUtils.statusBarHeight), FloatBallHelper.getInitialParamsY())
        SharedPreferenceUtils.saveFloatBallPosition(0, 1000, 2000)
        // A y of 1000 saved on a 2000 px screen scales to half the current height.
        assertEquals(1000 * AppUtils.screenHeight / 2000, FloatBallHelper.getInitialParamsY())
        SharedPreferenceUtils.saveFloatBallPosition(0, 100, 2000)
        // 100 scaled to this screen lands below the 60 floor, so it is lifted to 60.
        assertEquals(60, FloatBallHelper.getInitialParamsY())
    }
}
