/*
 * The selected text is read from the intent and shown, then a micTranslator starts with the ball's
 * stored language codes. The result comes back through getTranslateCallBack, which writes it under
 * the source text.
 */
package com.my.translate.languagetranslator

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.TextView
import com.my.translate.languagetranslator.callback.YTranslatorCallBack
import com.my.translate.languagetranslator.mic.micTranslator
import com.my.translate.languagetranslator.translation.LanguageY

/**
 * Shows the text handed in as EXTRA_PROCESS_TEXT and its translation from the ball's input
 * language to its output language.
 */
class TranslateChooseTextActivity : BaseAppCompatActivity(), YTranslatorCallBack {
    private lateinit var txtTranslatedText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translate_choose_text)
        txtTranslatedText = findViewById(R.id.txtTranslatedText)
        // Without the extra, the screen stays open with both texts empty and no request is made.
        val text = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString() ?: return
        findViewById<TextView>(R.id.txtSourceText).text = text
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Both codes default to "en". fromString maps "fr" to FRENCH and gives null for a code
        // LanguageY does not list. This activity is both the context and the callback.
        micTranslator(this, text, LanguageY.fromString(prefs.getString("BallLangInCode", "en")),
                LanguageY.fromString(prefs.getString("BallLangOutCode", "en")), this, "TEXT").execute()
    }

    /**
     * type and sourceText are ignored, and each callback replaces the shown translation.
     */
    override fun getTranslateCallBack(textTranslated: String?, type: String?, sourceText: String?) {
        txtTranslatedText.text = textTranslated
    }
}
