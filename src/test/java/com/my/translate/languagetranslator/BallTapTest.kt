/*
 * Checks what a single tap on the shown float ball does in three states. With no network, a dialog
 * opens whose positive button starts Wi-Fi settings. Without permission, the permission guide
 * action starts. In the clipboard state, TranslateChooseTextActivity opens with the copied text.
 * Each test first forces the state, lets the looper run, and asserts the state before tapping, so
 * a failure points at either the state change or the tap.
 */
package com.my.translate.languagetranslator

import android.app.AlertDialog
import android.content.Intent
import android.content.DialogInterface
import android.provider.Settings
import com.my.translate.languagetranslator.clipboard.ClipMonitorService
import com.my.translate.languagetranslator.floatball.FloatBallHelper
import com.my.translate.languagetranslator.floatball.FloatBallService
import com.my.translate.languagetranslator.floatball.NetworkChangeReceiver
import com.my.translate.languagetranslator.helper.FloatBallStateHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** A single tap on the ball acts on its state. */
class BallTapTest : AppTest() {

    @Test
    fun tapWithoutNetworkOpensTheNetworkDialogWhoseButtonOpensWifiSettings() {
        val ball = showBall()
        // Clearing the static network flag alone does not change the ball; the update request with
        // the network-changed reason makes the ball re-read the flag.
        NetworkChangeReceiver.mIsNetWorkEnable = false
        FloatBallService.updateState(FloatBallHelper.FLOATBALL_ACTION_UPDATE_STATE, FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_NETWORK_CHANGED)
        idle()
        assertEquals(FloatBallStateHelper.FLOATBALL_STATE_NO_NETWORK, ball.getFloatBallState())
        tap(ball)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStartedActivity()!!.action)
    }

    @Test
    fun tapWithoutPermissionOpensThePermissionGuide() {
        val ball = showBall()
        // Without the accessibility service the ball takes the no-permission state.
        disconnectAccessibilityService()
        idle()
        assertEquals(FloatBallStateHelper.FLOATBALL_STATE_NO_PERMISSION, ball.getFloatBallState())
        tap(ball)
        assertEquals("com.my.translate.languagetranslator.ACTION_PERMISSION_GUIDE", nextStartedActivity()!!.action)
    }

    @Test
    fun tapOnTheClipboardBallOpensTheTranslateScreenWithTheCopiedText() {
        val ball = showBall()
        // The ball's clipboard state carries this static last-copied text into the started intent
        // as EXTRA_PROCESS_TEXT.
        ClipMonitorService.mLastCharSequence = "Good morning"
        FloatBallService.updateState(FloatBallHelper.FLOATBALL_ACTION_UPDATE_STATE, FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_CLIPBOARD)
        idle()
        assertEquals(FloatBallStateHelper.FLOATBALL_STATE_CLIPBOARD, ball.getFloatBallState())
        tap(ball)
        val intent = nextStartedActivity()!!
        assertEquals("com.my.translate.languagetranslator.TranslateChooseTextActivity", intent.component!!.className)
        assertEquals("Good morning", intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT))
    }
}
