/*
 * The two voice languages are restored from the default preferences into two NgonNguIn slots, and
 * each name becomes a label and a field hint. Each label opens its own language-list dialog, and
 * those listeners read the public slots and resources back from this activity; for example, slot
 * 2's position picks the marked row in its list. A TextToSpeech engine lives from onCreate to
 * onDestroy. When no speech recognizer is available, a dialog offers an install.
 */
package com.my.translate.languagetranslator

import android.app.AlertDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.widget.EditText
import android.widget.TextView
import com.my.translate.languagetranslator.common.Common_Preferences
import com.my.translate.languagetranslator.common.Common_Resource
import com.my.translate.languagetranslator.ngonngu.NgonNguIn

/**
 * Voice translation between two languages, one slot each; the pickers store them under
 * "VoiceLangIn1" and "VoiceLangIn2".
 */
class VoiceTrasnlateActivity : BaseAppCompatActivity() {
    /**
     * Public so the dialog listeners, which hold this activity, can read and change the chosen
     * languages.
     */
    var mNgonNguIn1: NgonNguIn? = null
    var mNgonNguIn2: NgonNguIn? = null
    var commonResource1: Common_Resource? = null
    var commonResource2: Common_Resource? = null
    var mCommon_Preferences1: Common_Preferences? = null
    var mCommon_Preferences2: Common_Preferences? = null
    var txt1: EditText? = null
    var txt2: EditText? = null
    var txtVoice1: TextView? = null
    var txtVoice2: TextView? = null
    var prefs: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    private var tts: TextToSpeech? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_trasnlate)
        txt1 = findViewById(R.id.txt1)
        txt2 = findViewById(R.id.txt2)
        txtVoice1 = findViewById(R.id.txtVoice1)
        txtVoice2 = findViewById(R.id.txtVoice2)
        commonResource1 = Common_Resource(this)
        // Each slot has its own resource reader; listener 2 reads its names, flags and no-voice
        // list from commonResource2.
        commonResource2 = Common_Resource(this)
        mCommon_Preferences1 = Common_Preferences(this)
        mCommon_Preferences2 = Common_Preferences(this)
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Both slots fall back to "English" when nothing is stored.
        mNgonNguIn1 = NgonNguIn(this, prefs!!.getString("VoiceLangIn1", "English"))
        mNgonNguIn2 = NgonNguIn(this, prefs!!.getString("VoiceLangIn2", "English"))
        txtVoice1!!.text = mNgonNguIn1!!.getmLanguageName()
        txt1!!.hint = mNgonNguIn1!!.getmLanguageName()
        txtVoice2!!.text = mNgonNguIn2!!.getmLanguageName()
        txt2!!.hint = mNgonNguIn2!!.getmLanguageName()
        txtVoice1!!.setOnClickListener(VoiceLanguageListDilog1Listener(this))
        txtVoice2!!.setOnClickListener(VoiceLanguageListDilog2Listener(this))

        tts = TextToSpeech(this, TtsInitListener)
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            AlertDialog.Builder(this, R.style.RobotoTextViewStyle)
                    .setMessage(R.string.install_stt)
                    .setPositiveButton(R.string.install, InstallSttDialogClickListener)
                    .show()
        }
    }

    override fun onDestroy() {
        // The engine created in onCreate is released here; the safe call covers a destroy without
        // one.
        tts?.shutdown()
        super.onDestroy()
    }
}
