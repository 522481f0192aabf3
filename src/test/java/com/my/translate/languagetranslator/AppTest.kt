package com.my.translate.languagetranslator

import android.app.Service
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.my.translate.languagetranslator.clipboard.ClipMonitorService
import com.my.translate.languagetranslator.floatball.FloatBallView
import com.my.translate.languagetranslator.floatball.FloatBallHelper
import com.my.translate.languagetranslator.floatball.FloatBallService
import com.my.translate.languagetranslator.floatball.NetworkChangeReceiver
import com.my.translate.languagetranslator.helper.OverlayViewHelper
import com.my.translate.languagetranslator.service.TextRecognizeService
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import standin.TranslationServer
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityNodeInfo
import org.robolectric.shadows.ShadowAccessibilityService
import org.robolectric.shadows.ShadowClipboardManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowView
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

    companion object {
        /** The translation stand-in, one per test run. */
        val server by lazy { TranslationServer() }
        const val OTHER_APP = "com.example.chat"
    }

    @Before
    fun resetAppState() {
        // Robolectric's own runner for view animations fails on a window's root view (the loading view).
        ShadowView.setUseRealViewAnimations(true)
        utils.translateBaseUrl = server.baseUrl()
        utils.str = null
        FloatBallService.mFloatBallHelper = null
        FloatBallHelper.mIsShown = false
        FloatBallHelper.isAllTranslateOn = false
        NetworkChangeReceiver.mIsNetWorkEnable = true
        TextRecognizeService.mLastAllTranslatePackage = ""
        ReflectionHelpers.getStaticField<ArrayList<*>>(OverlayViewHelper::class.java, "mScrapViews").clear()
        // The app's start ends its helper thread by starting the clipboard monitor (switch on by default).
        waitFor { shadowOf(app).allStartedServices.any { it.component!!.className == ClipMonitorService::class.java.name } }
    }

    @After
    fun destroyServices() {
        OverlayViewHelper.removeOverLayView()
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
            if (shadowOf(controller.get()).isStoppedBySelf) services.remove(cls)!!.destroy()
        }
        idle()
    }

    /** How many listeners watch the clipboard (ClipMonitorService registers its own on a thread of its own). */
    fun clipListeners() = ReflectionHelpers.getStaticField<Collection<*>>(ShadowClipboardManager::class.java, "listeners").size

    fun copy(text: String) = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("copied", text))

    fun startedServiceInstances(): List<Service> = services.values.map { it.get() }

    /** The classes of the services the host has run. */
    val startedServiceClasses: Set<Class<*>> get() = services.keys

    /** Binds TextRecognizeService as the system does once the user enables it. */
    fun connectAccessibilityService(): TextRecognizeService {
        val controller = Robolectric.buildService(TextRecognizeService::class.java).create()
        services[TextRecognizeService::class.java] = controller
        TextRecognizeService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }
                .invoke(controller.get())
        return controller.get()
    }

    /** Unbinds TextRecognizeService, as the system does when the user turns it off. */
    fun disconnectAccessibilityService() = services.remove(TextRecognizeService::class.java)!!.destroy()

    /** Shows the float ball the way the launcher screen's switch does, with both permissions held. */
    fun showBall(): FloatBallView {
        grantOverlayPermission()
        if (!TextRecognizeService.isConnected) connectAccessibilityService()
        FloatBallHelper.handleFloatBallView(app, FloatBallHelper.FLOATBALL_ACTION_ADD, 0)
        runStartedServices()
        return windowViews().filterIsInstance<FloatBallView>().single()
    }

    /** Another app's screen, as the accessibility service reads it. */
    fun node(className: String, text: String?, bounds: Rect, vararg children: AccessibilityNodeInfo): AccessibilityNodeInfo {
        val node = AccessibilityNodeInfo.obtain()
        node.className = className
        node.text = text
        node.packageName = OTHER_APP
        node.setBoundsInScreen(bounds)
        node.isVisibleToUser = true
        children.forEach { Shadow.extract<ShadowAccessibilityNodeInfo>(node).addChild(it) }
        return node
    }

    fun showScreen(root: AccessibilityNodeInfo) =
            Shadow.extract<ShadowAccessibilityService>(TextRecognizeService.instance!!).setRootInActiveWindow(root)

    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper until the condition holds (answers from the stand-in arrive on it). */
    fun idleUntil(condition: () -> Boolean) = waitFor { idle(); condition() }

    /** A tap on the ball, confirmed as single once the double-tap time has passed. */
    fun tap(view: View) {
        val downTime = SystemClock.uptimeMillis()
        touch(view, MotionEvent.ACTION_DOWN, 10f, 10f, downTime)
        idleFor(30)
        touch(view, MotionEvent.ACTION_UP, 10f, 10f, downTime)
        idleFor(400)
    }

    /** A touch on a view at (x, y) in a gesture that began at downTime. */
    fun touch(view: View, action: Int, x: Float, y: Float, downTime: Long = SystemClock.uptimeMillis()) {
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
        view.dispatchTouchEvent(event)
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
