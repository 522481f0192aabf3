package com.my.translate.languagetranslator

import android.provider.Settings
import android.widget.TextView
import com.my.translate.languagetranslator.floatball.FloatBallView
import com.my.translate.languagetranslator.helper.FloatBallStateHelper
import org.junit.Test
import org.robolectric.Robolectric

/**
 * The start: runs the app with Robolectric as its host (mvn -q test -Dtest=StartApp). Robolectric
 * creates TranslateApp from the manifest; this does the host's part (the user's permission grants,
 * binding the accessibility service, running started services) and prints what the user sees.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        // AppTest has started the translation stand-in and pointed utils.translateBaseUrl at it.
        println("Translation stand-in at ${utils.translateBaseUrl}")

        // The user enables the accessibility service and allows drawing over other apps.
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "${app.packageName}/com.my.translate.languagetranslator.service.TextRecognizeService")
        grantOverlayPermission()
        connectAccessibilityService()
        runStartedServices()

        val activity = Robolectric.buildActivity(AccessblityServiceOnOffActivity::class.java).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text
        println("Launcher screen: translate from '${text(R.id.txtBallLangIn)}' to '${text(R.id.txtBallLangOut)}', " +
                "switch: '${text(R.id.txtOnOffService)}'")

        activity.findViewById<android.view.View>(R.id.imgOnOffService).performClick()
        runStartedServices()
        println("After a tap on the switch: '${text(R.id.txtOnOffService)}'")
        val balls = windowViews().filterIsInstance<FloatBallView>()
        val states = mapOf(FloatBallStateHelper.FLOATBALL_STATE_ACTIVE to "active",
                FloatBallStateHelper.FLOATBALL_STATE_NO_PERMISSION to "no permission",
                FloatBallStateHelper.FLOATBALL_STATE_NO_NETWORK to "no network")
        balls.forEach { println("Float ball added over other apps, state: ${states[it.getFloatBallState()] ?: it.getFloatBallState()}") }
    }
}
