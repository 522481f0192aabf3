package com.my.translate.languagetranslator

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Message
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers

/** The voice-translation screen's two language pickers, text-to-speech and speech-recognition check. */
class VoiceTranslateTest : AppTest() {

    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }

    private fun rowText(row: View) = row.findViewById<TextView>(R.id.txt_lang).text.toString()

    private fun openPicker(activity: VoiceTrasnlateActivity, labelId: Int): AlertDialog {
        activity.findViewById<View>(labelId).performClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun pick(dialog: AlertDialog, search: String) {
        dialog.findViewById<EditText>(R.id.etsearch).setText(search)
        val list = dialog.findViewById<ListView>(R.id.lv_Lang_list)
        list.performItemClick(rows(list)[0], 0, 0)
    }

    @Test
    fun eachSlotPicksAndStoresItsLanguage() {
        val controller = Robolectric.buildActivity(VoiceTrasnlateActivity::class.java).setup()
        val activity = controller.get()
        assertEquals("English", activity.txtVoice1!!.text.toString())

        val first = openPicker(activity, R.id.txtVoice1)
        val firstList = first.findViewById<ListView>(R.id.lv_Lang_list)
        assertEquals(25, firstList.adapter.count)
        first.findViewById<EditText>(R.id.etsearch).setText("zzz")
        assertEquals(0, firstList.adapter.count)
        first.findViewById<View>(R.id.close).performClick()
        assertEquals(25, firstList.adapter.count)
        pick(first, "span")
        assertFalse(first.isShowing)
        assertEquals("Spanish", activity.txtVoice1!!.text.toString())
        assertEquals("Spanish", activity.txt1!!.hint.toString())

        pick(openPicker(activity, R.id.txtVoice2), "japan")
        assertEquals("Japanese", activity.txtVoice2!!.text.toString())
        assertEquals("Japanese", activity.txt2!!.hint.toString())
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals("Spanish", prefs.getString("VoiceLangIn1", null))
        assertEquals("Japanese", prefs.getString("VoiceLangIn2", null))

        // The slot-2 picker marks slot 2's language, and no row once it is filtered out.
        val second = openPicker(activity, R.id.txtVoice2)
        val secondList = second.findViewById<ListView>(R.id.lv_Lang_list)
        assertEquals(listOf("Japanese"), rows(secondList).filter { it.isSelected }.map { rowText(it) })
        second.findViewById<EditText>(R.id.etsearch).setText("en")
        assertTrue(rows(secondList).none { it.isSelected })

        val again = Robolectric.buildActivity(VoiceTrasnlateActivity::class.java).setup().get()
        assertEquals("Spanish", again.txtVoice1!!.text.toString())
        assertEquals("Japanese", again.txtVoice2!!.text.toString())
    }

    @Test
    fun textToSpeechUsesTtsInitListenerAndNoRecognizerAsksToInstallOne() {
        val controller = Robolectric.buildActivity(VoiceTrasnlateActivity::class.java).setup()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertSame(TtsInitListener, tts.onInitListener)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.install_stt), shadowOf(dialog).message.toString())
        val positive = ReflectionHelpers.getField<Message>(ReflectionHelpers.getField(dialog, "mAlert"), "mButtonPositiveMessage")
        assertSame(InstallSttDialogClickListener, positive.obj)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)

        controller.destroy()
        assertTrue(tts.isShutdown)
    }
}
