package com.my.translate.languagetranslator

import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import com.my.translate.languagetranslator.floatball.FloatBallHelper
import com.my.translate.languagetranslator.floatball.FloatBallService
import com.my.translate.languagetranslator.floatball.NetworkChangeReceiver
import com.my.translate.languagetranslator.service.TextRecognizeService
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * Base of the tests: Robolectric is the host. It creates TranslateApp from the manifest; this class
 * does the rest of the host's part: it runs the services the app starts (one instance per class,
 * as Android does), binds the accessibility service, and resets the app's static state.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: TranslateApp get() = RuntimeEnvironment.getApplication() as TranslateApp
    private val services = LinkedHashMap<Class<*>, ServiceController<out Service>>()

    @Before
    fun resetAppState() {
        FloatBallService.mFloatBallHelper = null
        FloatBallHelper.mIsShown = false
        FloatBallHelper.isAllTranslateOn = false
        NetworkChangeReceiver.mIsNetWorkEnable = true
        TextRecognizeService.mLastAllTranslatePackage = ""
    }

    @After
    fun destroyServices() {
        services.values.reversed().forEach { it.destroy() }
        services.clear()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Delivers each intent the app passed to startService to its service, then runs the main looper. */
    @Suppress("UNCHECKED_CAST")
    fun runStartedServices() {
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedService ?: break
            val cls = Class.forName(intent.component!!.className) as Class<Service>
            val controller = services.getOrPut(cls) { Robolectric.buildService(cls, intent).create() }
            controller.withIntent(intent).startCommand(0, services.size)
        }
        idle()
    }

    /** Binds TextRecognizeService as the system does once the user enables it. */
    fun connectAccessibilityService(): TextRecognizeService {
        val controller = Robolectric.buildService(TextRecognizeService::class.java).create()
        services[TextRecognizeService::class.java] = controller
        TextRecognizeService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }
                .invoke(controller.get())
        return controller.get()
    }

    fun grantOverlayPermission() = ShadowSettings.setCanDrawOverlays(true)

    /** The views the app has added to the window manager, over other apps. */
    fun windowViews(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(AppUtils.windowManager).views

    fun nextStartedActivity(): Intent? = shadowOf(app).nextStartedActivity

    /** Waits for work that the app runs on its own threads. */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
        }
    }
}
