/*
 * Drives AccessblityServiceOnOffActivity under Robolectric: it checks the default ball languages,
 * the dialog that asks for the accessibility service, and the switch that adds and removes the
 * float ball. The first test depends on its order: the overlay permission is granted before the
 * switch is used, and each click is followed by runStartedServices, so any service the click
 * starts runs before the window is checked. The second test marks the service enabled in secure
 * settings, so the activity shows no dialog.
 */
package com.my.translate.languagetranslator

import android.app.AlertDialog
import android.preference.PreferenceManager
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import com.my.translate.languagetranslator.floatball.FloatBallView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The launcher screen shows the ball languages and switches the float ball. */
class QuickTranslationScreenTest : AppTest() {

    @Test
    fun switchTogglesTheBallAndThePermissionDialogOpensSettings() {
        // Only the overlay permission is granted, so the switch can add the ball while the
        // accessibility service stays off.
        grantOverlayPermission()
        val activity = Robolectric.buildActivity(AccessblityServiceOnOffActivity::class.java).setup().get()
        assertEquals("English", activity.findViewById<TextView>(R.id.txtBallLangIn).text.toString())
        assertEquals("English", activity.findViewById<TextView>(R.id.txtBallLangOut).text.toString())
        assertEquals("Close quick translation", activity.findViewById<TextView>(R.id.txtOnOffService).text.toString())

        // TextRecognizeService is not enabled: the dialog asks for it, Yes opens the settings.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<android.view.View>(R.id.imgyes).performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStartedActivity()!!.action)
        assertFalse(dialog.isShowing)

        val onOff = activity.findViewById<ImageView>(R.id.imgOnOffService)
        onOff.performClick()
        runStartedServices()
        // createdFromResId tells which drawable resource the switch now shows, since drawables
        // cannot be compared by resource directly.
        assertEquals(R.drawable.on, shadowOf(onOff.drawable).createdFromResId)
        assertEquals("Open quick translation", activity.findViewById<TextView>(R.id.txtOnOffService).text.toString())
        // The default false means this passes only if true was actually stored under
        // CopiAccessService.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CopiAccessService", false))
        assertEquals(1, windowViews().filterIsInstance<FloatBallView>().size)

        onOff.performClick()
        runStartedServices()
        // Here the default is true, so this passes only if false was actually written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CopiAccessService", true))
        assertEquals(0, windowViews().filterIsInstance<FloatBallView>().size)

        activity.findViewById<ImageView>(R.id.ivback1).performClick()
        assertTrue(activity.isFinishing)

        // On a new start the dialog asks again; No only closes it.
        Robolectric.buildActivity(AccessblityServiceOnOffActivity::class.java).setup()
        // getLatestDialog now returns the new activity's dialog, not the one dismissed above.
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        again.findViewById<android.view.View>(R.id.imgno).performClick()
        assertFalse(again.isShowing)
        // The settings intent from Yes was already taken above, so null means No started nothing.
        assertEquals(null, nextStartedActivity())
    }

    @Test
    fun noDialogWhenTheServiceIsEnabled() {
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        // The enabled list holds colon-separated package/class entries; the app's own entry comes
        // second, so the activity has to find it among others.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/other.Service:${app.packageName}/com.my.translate.languagetranslator.service.TextRecognizeService")
        Robolectric.buildActivity(AccessblityServiceOnOffActivity::class.java).setup()
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
