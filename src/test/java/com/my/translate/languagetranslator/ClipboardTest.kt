/*
 * Follows copied text along three paths: the clipboard monitor that shows or switches the float
 * ball, the Clipboard popup service that shows a translation in an overlay window, and
 * TranslateChooseTextActivity. The private helpers find overlay windows among windowViews, count
 * FloatBallService starts, and start the monitor or the popup. The tests copy text, run the
 * started services, then idle until the window under test appears. Expected translations are the
 * target code in brackets followed by the source text, such as "[de] Good morning". State is
 * shared through static fields and default preferences such as LangOutCode.
 */
package com.my.translate.languagetranslator

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.my.translate.languagetranslator.Service.Clipboard
import com.my.translate.languagetranslator.clipboard.ClipBoardHelper
import com.my.translate.languagetranslator.clipboard.ClipMonitorService
import com.my.translate.languagetranslator.floatball.FloatBallHelper
import com.my.translate.languagetranslator.floatball.FloatBallService
import com.my.translate.languagetranslator.floatball.FloatBallView
import com.my.translate.languagetranslator.floatball.NetworkChangeReceiver
import com.my.translate.languagetranslator.helper.FloatBallStateHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Copied text, through the clipboard ball, the clipboard popup and the translate screen. */
class ClipboardTest : AppTest() {

    /**
     * Balls are found by type among the views added to windows.
     */
    private fun balls() = windowViews().filterIsInstance<FloatBallView>()

    /**
     * Counts every recorded start of FloatBallService, not running instances, so the count stays
     * at zero only if the ball was never requested.
     */
    private fun ballStarts() = shadowOf(app).allStartedServices.count { it.component!!.className == FloatBallService::class.java.name }

    /** Runs the clipboard monitor that the app's start asked for. */
    private fun runClipMonitor() {
        runStartedServices()
        // Exactly one clipboard listener, the monitor's, must be registered before anything is
        // copied.
        waitFor { clipListeners() == 1 }
    }

    @Test
    fun copiedTextShowsTheClipboardBallThatClosesItselfAndTheSwitchStopsMonitoring() {
        grantOverlayPermission()
        runClipMonitor()
        copy("Good morning")
        runStartedServices()
        // single() also asserts that exactly one ball was shown for the clip.
        assertEquals(FloatBallStateHelper.FLOATBALL_STATE_CLIPBOARD, balls().single().getFloatBallState())
        assertEquals("Good morning", ClipMonitorService.mLastCharSequence.toString())
        // Once the transform duration has passed, the clipboard ball goes away; the second round
        // of started services is needed before no ball is left.
        idleFor(FloatBallStateHelper.FLOATBALL_TRANSFORM_DURATION_TIME)
        runStartedServices()
        assertEquals(0, balls().size)

        // Turning the switch off removes the monitor's listener and stores false; the read
        // defaults to true, so the check fails if nothing was stored.
        ClipBoardHelper.handleClipBoardSwitch(false)
        runStartedServices()
        waitFor { clipListeners() == 0 }
        assertFalse(SharedPreferenceUtils.getBooleanValue(SharedPreferenceUtils.SWITCH_QUICK_TRANSLATE_CLIPBOARD, true))
        ClipBoardHelper.handleClipBoardSwitch(true)
        runClipMonitor()
        // Here the default is false, so true proves the switch was stored on.
        assertTrue(SharedPreferenceUtils.getBooleanValue(SharedPreferenceUtils.SWITCH_QUICK_TRANSLATE_CLIPBOARD, false))
    }

    @Test
    fun copiedTextSwitchesAShownBallToTheClipboardState() {
        val ball = showBall()
        runClipMonitor()
        copy("Good morning")
        idle()
        assertEquals(FloatBallStateHelper.FLOATBALL_STATE_CLIPBOARD, ball.getFloatBallState())
    }

    @Test
    fun monitorShowsNothingDuringWholeScreenTranslationOfflineWithoutOverlayPermissionOrForAClipWithoutText() {
        // Overlay permission is not yet granted, so the first copy is blocked by that alone.
        runClipMonitor()
        copy("No overlay permission")
        grantOverlayPermission()
        // Each copy is made under exactly one blocking condition, and that condition is lifted
        // right after.
        FloatBallHelper.isAllTranslateOn = true
        copy("Whole screen on")
        FloatBallHelper.isAllTranslateOn = false
        NetworkChangeReceiver.mIsNetWorkEnable = false
        copy("No network")
        NetworkChangeReceiver.mIsNetWorkEnable = true
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newRawUri("link", Uri.parse("content://pictures/1")))
        // None of the four clips was recorded as the last text, and none started the ball.
        assertEquals(null, ClipMonitorService.mLastCharSequence)
        assertEquals(0, ballStarts())
    }

    /**
     * The popup is the window that contains the original-text view.
     */
    private fun popup() = windowViews().firstOrNull { it.findViewById<View>(R.id.txtPopUpOld) != null }

    private fun popupText(id: Int) = popup()!!.findViewById<TextView>(id).text.toString()

    /** Starts the popup service as TextRecognizeService does when "CopiService" is on. */
    private fun startClipboardPopup(): Clipboard {
        // CopiService turns the popup on; LangInCode, LangOut and LangOutCode set the source and
        // target it translates with.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CopiService", true)
                .putString("LangInCode", "en").putString("LangOut", "German").putString("LangOutCode", "de").commit()
        grantOverlayPermission()
        connectAccessibilityService()
        runStartedServices()
        // single also checks that exactly one Clipboard instance is running.
        return startedServiceInstances().single { it is Clipboard } as Clipboard
    }


    /**
     * Opens the popup's picker, filters it with search and clicks the first row; a non-null name
     * overwrites that row's label before the click, so the pick reads a name the list does not
     * hold.
     */
    private fun pickOutputLanguage(search: String, name: String? = null) {
        popup()!!.findViewById<View>(R.id.PopUpChangeLang).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.etsearch).setText(search)
        val list = dialog.findViewById<ListView>(R.id.lv_Lang_list)
        val row = list.adapter.getView(0, null, list)
        if (name != null) row.findViewById<TextView>(R.id.txt_lang).text = name
        list.performItemClick(row, 0, 0)
    }

    @Test
    fun copiedTextOpensThePopupWithItsTranslationWhichCopiesChangesLanguageAndCloses() {
        startClipboardPopup()
        copy("Good morning")
        idleUntil { popup() != null }
        assertEquals("Good morning", popupText(R.id.txtPopUpOld))
        // The target comes from the stored LangOutCode, "de".
        assertEquals("[de] Good morning", popupText(R.id.txtPopUpNew))
        assertEquals("German", popupText(R.id.txttranslateLang))

        pickOutputLanguage("FRE")
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals("French", prefs.getString("LangOut", null))
        assertEquals("fr", prefs.getString("LangOutCode", null))
        assertEquals("French", popupText(R.id.txttranslateLang))
        // Picking a language translates the same source text again; the result arrives later, so
        // the test waits for it.
        idleUntil { popupText(R.id.txtPopUpNew) == "[fr] Good morning" }

        popup()!!.findViewById<View>(R.id.PopUpCopy).performClick()
        // The copy button puts the translated text, not the source, onto the system clipboard.
        assertEquals("[fr] Good morning", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)

        popup()!!.findViewById<View>(R.id.ivPopUpClose).performClick()
        // Close removes the window; the next copy opens a new popup that still uses French.
        assertEquals(null, popup())
        copy("Good night")
        idleUntil { popup() != null && popupText(R.id.txtPopUpNew) == "[fr] Good night" }
    }

    @Test
    fun pickerNameWithoutCodeFallsBackToEnglishAndOfflineCopyOnlyToasts() {
        startClipboardPopup()
        copy("Good morning")
        idleUntil { popup() != null }
        // An empty search keeps the whole list, and the first row is renamed to a language with no
        // code.
        pickOutputLanguage("", "Klingon")
        // A name that matches no known language stores "en" as the code.
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app).getString("LangOutCode", null))
        idleUntil { popupText(R.id.txtPopUpNew) == "[en] Good morning" }
        // A clip copied while the popup is open is what the next pick translates; both texts show it.
        copy("Good evening")
        pickOutputLanguage("GER")
        idleUntil { popupText(R.id.txtPopUpNew) == "[de] Good evening" }
        assertEquals("Good evening", popupText(R.id.txtPopUpOld))

        popup()!!.findViewById<View>(R.id.ivPopUpClose).performClick()
        // With no active network, the next copy shows only a toast and opens no popup.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        copy("Good night")
        idle()
        assertEquals("No Internet Access, Please Try Again! ", ShadowToast.getTextOfLatestToast())
        assertEquals(null, popup())
    }

    @Test
    fun popupRefusesATranslationTypeItDoesNotSupport() {
        val clipboard = startClipboardPopup()
        // "IMAGE" is a translation type the popup rejects; it toasts and adds no window.
        clipboard.getTranslateCallBack("Bonjour", "IMAGE", "Hello")
        assertEquals("The specified translation is not supported", ShadowToast.getTextOfLatestToast())
        assertEquals(null, popup())
    }

    @Test
    fun popupListensOnceHoweverOftenItStartsAndNoMoreOnceDestroyed() {
        val clipboard = startClipboardPopup()
        waitFor { clipListeners() == 2 } // the clipboard monitor's and the popup's
        // Starting the running service a second time must not register another listener.
        app.startService(Intent(app, Clipboard::class.java))
        runStartedServices()
        assertEquals(2, clipListeners())
        // onDestroy removes only the popup's listener and leaves the monitor's in place.
        clipboard.onDestroy()
        assertEquals(1, clipListeners())
    }

    /**
     * Passes the text as EXTRA_PROCESS_TEXT, the same extra the ball's tap sends.
     */
    private fun translateScreen(text: String) = Robolectric.buildActivity(TranslateChooseTextActivity::class.java,
            Intent().putExtra(Intent.EXTRA_PROCESS_TEXT, text)).setup().get()

    @Test
    fun translateScreenShowsTheCopiedTextAndItsTranslation() {
        // This screen reads the BallLang codes, not the popup's LangOut keys.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("BallLangInCode", "en").putString("BallLangOutCode", "es").commit()
        val activity = translateScreen("Thank you")
        assertEquals("Thank you", activity.findViewById<TextView>(R.id.txtSourceText).text.toString())
        idleUntil { activity.findViewById<TextView>(R.id.txtTranslatedText).text.toString() == "[es] Thank you" }

        // A failed translation shows none, not the previous one.
        utils.translateBaseUrl = server.baseUrl() + "missing/"
        val failed = translateScreen("Good night")
        // The latest dialog must close first, which marks the failed request as finished before
        // the empty result is read.
        idleUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("", failed.findViewById<TextView>(R.id.txtTranslatedText).text.toString())
    }
}
