/*
 * Checks PermissionGuideActivity, reached through the ACTION_PERMISSION_GUIDE intent. It shows an
 * accessibility item and an overlay item, each with an enabled or disabled icon. The first test
 * runs from both disabled, through clicks that open each settings screen, to both enabled after a
 * pause and resume. The second calls updatePermissionStateIcon directly to show that each request
 * code refreshes only its own item.
 */
package com.my.translate.languagetranslator

import android.content.Intent
import android.provider.Settings
import android.widget.ImageView
import com.my.translate.languagetranslator.helper.PermissionHelper
import com.my.translate.languagetranslator.view.PermissionItemView
import com.my.translate.languagetranslator.view.PermissionView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The permission guide shows both permissions' states and opens their settings. */
class PermissionGuideTest : AppTest() {
    private val action = "com.my.translate.languagetranslator.ACTION_PERMISSION_GUIDE"

    /**
     * Reads which drawable resource the state icon was created from, which tells state_enable
     * apart from state_disable.
     */
    private fun icon(item: PermissionItemView) =
            shadowOf(item.findViewById<ImageView>(R.id.permission_state_iv).drawable).createdFromResId

    @Test
    fun guideShowsStatesOpensSettingsAndRefreshesOnReturn() {
        // The guide action resolves through the manifest to this activity.
        val resolved = app.packageManager.resolveActivity(Intent(action), 0)!!.activityInfo.name
        assertEquals(PermissionGuideActivity::class.java.name, resolved)
        val controller = Robolectric.buildActivity(PermissionGuideActivity::class.java, Intent(action)).setup()
        val activity = controller.get()
        val access = activity.findViewById<PermissionItemView>(R.id.access_permissionitem)
        val overlay = activity.findViewById<PermissionItemView>(R.id.float_permissionitem)
        // Both items start out disabled because neither permission is granted yet.
        assertEquals(R.drawable.state_disable, icon(access))
        assertEquals(R.drawable.state_disable, icon(overlay))

        access.performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        overlay.performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)

        // The user grants both and comes back.
        connectAccessibilityService()
        grantOverlayPermission()
        // Pause then resume makes the activity re-check both permissions and redraw both icons.
        controller.pause().resume()
        assertEquals(R.drawable.state_enable, icon(access))
        assertEquals(R.drawable.state_enable, icon(overlay))
    }

    @Test
    fun eachRequestCodeRefreshesOnlyItsOwnIcon() {
        val activity = Robolectric.buildActivity(PermissionGuideActivity::class.java, Intent(action)).setup().get()
        val view = activity.findViewById<PermissionView>(R.id.permission_view)
        val access = activity.findViewById<PermissionItemView>(R.id.access_permissionitem)
        val overlay = activity.findViewById<PermissionItemView>(R.id.float_permissionitem)
        connectAccessibilityService()
        grantOverlayPermission()

        // This request code refreshes neither icon, even though both permissions are granted.
        view.updatePermissionStateIcon(PermissionHelper.REQUEST_CODE_START_PERMISSION_ACTIVITY)
        assertEquals(R.drawable.state_disable, icon(access))
        assertEquals(R.drawable.state_disable, icon(overlay))
        view.updatePermissionStateIcon(PermissionHelper.REQUEST_CODE_OVERLAY_PERMISSION)
        assertEquals(R.drawable.state_disable, icon(access))
        assertEquals(R.drawable.state_enable, icon(overlay))
        // Overlay stays enabled from the previous step, and only now does access turn enabled.
        view.updatePermissionStateIcon(PermissionHelper.REQUEST_CODE_ACCESS_PERMISSION)
        assertEquals(R.drawable.state_enable, icon(access))
    }
}
