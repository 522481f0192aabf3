/*
 * Shared TextToSpeech init listener that only logs whether engine setup succeeded, logging both
 * outcomes at error level.
 */
package com.my.translate.languagetranslator

import android.speech.tts.TextToSpeech
import android.util.Log

object TtsInitListener : TextToSpeech.OnInitListener {

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            Log.e("TextToSpeech", "Success")

        } else {
            Log.e("TextToSpeech", "Error occured")

        }
    }
}
