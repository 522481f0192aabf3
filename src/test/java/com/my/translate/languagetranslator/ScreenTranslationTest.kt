/*
 * Tests the ball's three translation modes over another app's screen built from accessibility
 * nodes: dragging onto a text overlays its translation, dragging onto an input field replaces the
 * field's text, and a double tap covers every text on screen. The @Before sets English to French,
 * and the test server answers with "[fr] " plus the source text, which every expected value relies
 * on. Each test shows the ball first, then sets the root node, then gestures; answers come back on
 * the main looper, so checks wait with idleUntil. The last test calls ViewNodeInfoSet directly to
 * check which nodes the tree walk keeps.
 */
package com.my.translate.languagetranslator

import android.content.Context
import android.graphics.Rect
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.WindowManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import com.my.translate.languagetranslator.cache.MemoryCache
import com.my.translate.languagetranslator.floatball.FloatBallView
import com.my.translate.languagetranslator.helper.CacheHelper
import com.my.translate.languagetranslator.view.LoadingView
import com.my.translate.languagetranslator.view.OverLayView
import com.my.translate.languagetranslator.view.LoadingViewTraslated
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows
import com.my.translate.languagetranslator.data.ViewNodeInfoSet
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityNodeInfo
import com.my.translate.languagetranslator.floatball.FloatBallHelper

/** Part, input-field and whole-screen translation over another app's screen. */
class ScreenTranslationTest : AppTest() {

    @Before
    fun ballLanguagesEnglishToFrench() {
        // commit() writes synchronously, so both codes are stored before the test body reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("BallLangInCode", "en").putString("BallLangOutCode", "fr").commit()
    }

    /**
     * LoadingViewTraslated is the window that shows the translation or an error message for one
     * text.
     */
    private fun placeholders() = windowViews().filterIsInstance<LoadingViewTraslated>()

    private fun shownText(view: LoadingViewTraslated) = view.findViewById<TextView>(R.id.txtPopUpNew).text.toString()

    private fun shownTexts() = placeholders().map { shownText(it) }

    /**
     * Keyed by source text, so the whole-screen check does not depend on the order of windows.
     */
    private fun shownByOriginal() = placeholders().associate { it.originalText to shownText(it) }

    /** Drags the ball to (x, y) and holds it there until the node under it is looked up. */
    private fun dragBallTo(ball: FloatBallView, x: Float, y: Float) {
        // The down and the move share one downTime, so they form a single gesture.
        val downTime = android.os.SystemClock.uptimeMillis()
        touch(ball, MotionEvent.ACTION_DOWN, 10f, 10f, downTime)
        idleFor(20)
        // The point is checked against node bounds: (160, 150) falls inside Hello's bounds (0, 60,
        // 320, 300).
        touch(ball, MotionEvent.ACTION_MOVE, x, y, downTime)
        idleFor(150)
    }

    @Test
    fun partTranslationShowsTheTranslationOverTheText() {
        val ball = showBall()
        // Root is 320 by 470; (160, 150) lies only in Hello and (160, 370) only in Bye (320 to
        // 400).
        showScreen(node("android.widget.FrameLayout", null, Rect(0, 0, 320, 470),
                node("android.widget.TextView", "Hello", Rect(0, 60, 320, 300)),
                node("android.widget.TextView", "Bye", Rect(0, 320, 320, 400))))
        dragBallTo(ball, 160f, 150f)
        idleUntil { shownTexts() == listOf("[fr] Hello") }
        // The overlay view over the text is on the window too, and shows the translation.
        val overlay = windowViews().filterIsInstance<OverLayView>().single()
        assertEquals("[fr] Hello", overlay.getOverlayText())
        // The translation is cached, within an eighth of the heap counted in KB, as sizeOf counts.
        assertEquals("[fr] Hello", CacheHelper.get("Hello"))
        // maxSize counts KB: a 256 MB heap gives 262144 KB, and an eighth of that is 32768.
        assertEquals(Runtime.getRuntime().maxMemory() / 1024 / 8, MemoryCache.getInstance().maxSize().toLong())

        // Released and dragged onto the other text, the pooled overlay view shows that translation.
        touch(ball, MotionEvent.ACTION_UP, 160f, 150f)
        // A new gesture after ACTION_UP; the window must keep the same overlay view, which
        // assertSame checks.
        dragBallTo(ball, 160f, 370f)
        idleUntil { windowViews().filterIsInstance<OverLayView>().singleOrNull()?.getOverlayText() == "[fr] Bye" }
        assertSame(overlay, windowViews().filterIsInstance<OverLayView>().single())
    }

    @Test
    fun inputTranslationReplacesTheFieldTextThenRestoresIt() {
        val ball = showBall()
        // An EditText node takes the input path, where the field's own text is replaced.
        val field = node("android.widget.EditText", "Good morning", Rect(0, 60, 320, 300))
        // The other app applies ACTION_SET_TEXT to its field.
        Shadow.extract<ShadowAccessibilityNodeInfo>(field).setOnPerformActionListener { action, arguments ->
            if (action == AccessibilityNodeInfo.ACTION_SET_TEXT)
                // Without this listener the node's text would never change, and idleUntil would
                // time out after its 10 seconds.
                field.text = arguments!!.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE)
            true
        }
        showScreen(node("android.widget.FrameLayout", null, Rect(0, 0, 320, 470), field))

        dragBallTo(ball, 160f, 150f)
        // The spinner's window is of the type that apps may add from API 26.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                (windowViews().filterIsInstance<LoadingView>().single().layoutParams as WindowManager.LayoutParams).type)
        idleUntil { field.text.toString() == "[fr] Good morning" }
        touch(ball, MotionEvent.ACTION_UP, 160f, 150f)
        // Runs the looper so the release is handled before the next drag starts.
        idle()

        // A second drag onto the same field puts back the text it had before translation.
        dragBallTo(ball, 160f, 150f)
        idleUntil { field.text.toString() == "Good morning" }
    }

    @Test
    fun doubleTapTranslatesTheWholeScreenAndTheNextOneRemovesIt() {
        val ball = showBall()
        showScreen(node("android.widget.FrameLayout", null, Rect(0, 0, 320, 470),
                node("android.widget.TextView", "Hello", Rect(0, 60, 320, 120)),
                node("android.widget.TextView", "Good night", Rect(0, 140, 320, 200)),
                node("android.widget.TextView", "42", Rect(0, 220, 320, 280))))
        doubleTap(ball)
        // The flag is set by the double tap itself, before any answer arrives.
        assertEquals(true, FloatBallHelper.isAllTranslateOn)
        // Each placeholder shows the translation of its own text; digits-only texts get none.
        idleUntil { shownByOriginal() == mapOf("Hello" to "[fr] Hello", "Good night" to "[fr] Good night") }

        doubleTap(ball)
        assertEquals(false, FloatBallHelper.isAllTranslateOn)
        // After the second double tap no placeholder remains on the window.
        assertEquals(emptyList<String>(), shownTexts())
    }

    private fun doubleTap(ball: FloatBallView) {
        // The second down comes 60 ms after the first up, well inside the 400 ms that tap() waits
        // for a tap to count as single.
        val first = android.os.SystemClock.uptimeMillis()
        touch(ball, MotionEvent.ACTION_DOWN, 10f, 10f, first)
        idleFor(30)
        touch(ball, MotionEvent.ACTION_UP, 10f, 10f, first)
        idleFor(60)
        val second = android.os.SystemClock.uptimeMillis()
        touch(ball, MotionEvent.ACTION_DOWN, 10f, 10f, second)
        idleFor(30)
        touch(ball, MotionEvent.ACTION_UP, 10f, 10f, second)
        idleFor(150)
    }

    @Test
    fun offlinePartTranslationShowsNoNetworkAndSendsNothing() {
        val ball = showBall()
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network reads as offline, so the placeholder shows "No network" and no
        // request is sent.
        Shadows.shadowOf(manager).setActiveNetworkInfo(null)
        showScreen(node("android.widget.FrameLayout", null, Rect(0, 0, 320, 470),
                node("android.widget.TextView", "Hello", Rect(0, 60, 320, 300))))
        dragBallTo(ball, 160f, 150f)
        idle()
        assertEquals(listOf("No network"), shownTexts())
        // utils.str is reset to null before each test, so null here means no answer was read from
        // the endpoint.
        assertEquals(null, utils.str)
    }

    @Test
    fun nodeWalkKeepsVisibleTextsOnScreenAndSkipsDigitsImagesAndTabs() {
        // Only the accessibility service is connected; no ball is needed, since getInfoSet is
        // called directly.
        connectAccessibilityService()
        val hidden = node("android.widget.TextView", "Hidden", Rect(0, 400, 320, 440)).apply { isVisibleToUser = false }
        val button = node("android.widget.Button", null, Rect(0, 340, 320, 390)).apply { contentDescription = "Send" }
        showScreen(node("android.widget.FrameLayout", null, Rect(0, 0, 320, 470),
                node("android.widget.TextView", "Hello", Rect(0, 60, 320, 120)),
                node("android.widget.TextView", "12345", Rect(0, 130, 320, 180)),
                node("android.widget.TextView", "Status bar", Rect(0, 10, 320, 30)),
                node("android.widget.TextView", "Below", Rect(0, 480, 320, 520)),
                node("android.widget.ImageView", "Picture", Rect(0, 190, 320, 240)),
                node("android.widget.TabWidget", null, Rect(0, 250, 320, 330),
                        node("android.widget.TextView", "Tab", Rect(0, 250, 320, 330))),
                button, hidden))
        // getInfoSet returns null when it walks nothing, which !! turns into a test failure here.
        fun texts(type: Int, x: Int, y: Int) = ViewNodeInfoSet.instance.getInfoSet(type, x, y)!!.map { it.text }

        // Only Hello and the button's content description Send come back: Status bar (y 10 to 30),
        // Below (480 to 520, past the 470 root), the digits, the image, the tab's text and the
        // hidden node are all dropped.
        assertEquals(listOf("Hello", "Send"), texts(ViewNodeInfoSet.WALK_TREE_TYPE_FOR_WHOLE_TRANSLATE, -1, -1))
        // Part mode keeps the text under the ball, and one 20 px away.
        assertEquals(listOf("Hello"), texts(ViewNodeInfoSet.WALK_TREE_TYPE_FOR_PART_TRANSLATE, 100, 90))
        // y 135 is 15 px below Hello's bottom at 120; it also lies in "12345" (130 to 180), which
        // is dropped as digits.
        assertEquals(listOf("Hello"), texts(ViewNodeInfoSet.WALK_TREE_TYPE_FOR_PART_TRANSLATE, 100, 135))
        // y 300 lies in the tab widget (250 to 330), whose text is skipped, and is 40 px from the
        // Send button at 340.
        assertEquals(emptyList<String>(), texts(ViewNodeInfoSet.WALK_TREE_TYPE_FOR_PART_TRANSLATE, 100, 300))

        // Screens of packages that are never translated give nothing.
        showScreen(node("android.widget.FrameLayout", null, Rect(0, 0, 320, 470)).apply { packageName = "com.android.settings" })
        // For such a package the result is null, not an empty list.
        assertEquals(null, ViewNodeInfoSet.instance.getInfoSet(ViewNodeInfoSet.WALK_TREE_TYPE_FOR_WHOLE_TRANSLATE, -1, -1))
    }
}
