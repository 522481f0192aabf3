/*
 * Holds the preference key names for auto-speaking translations and speech rate, beside a
 * SharedPreferences handle and its editor.
 */
package com.my.translate.languagetranslator.common;

import android.content.SharedPreferences;

public class Common_Setting {
    private String AUTOSPEAK = "Auto_Speak_Translation";
    private String SPEECHRATE = "Speech_Rate";

    private SharedPreferences mPreference;
    private SharedPreferences.Editor mEditor;
}
