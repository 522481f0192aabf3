/*
 * Keeps the app's settings in one private SharedPreferences file and works out locale-based
 * defaults for the target and send languages. The companion's init runs once, when the class is
 * first used, reading the device locale and LanguageObject.languageMap, so the defaults stay fixed
 * for the life of the process. Each getter returns the stored value or that default. Each setter
 * writes with apply, which updates memory at once and saves to disk in the background, then
 * returns its argument.
 */
package com.my.translate.languagetranslator

import android.content.Context
import android.content.SharedPreferences
import com.my.translate.languagetranslator.data.LanguageObject
import java.util.Locale

class SharedPreferenceUtils {
    companion object {
        val FLOATBALL_IS_SHOWN_FALSE = 0
        val FLOATBALL_IS_SHOWN_TRUE = 1
        /**********FloatBall position**********/
        var FLOATBALL_POSITION_X_KEY = "positionX"
        var FLOATBALL_POSITION_Y_KEY = "positionY"
        var FLOATBALL_POSITION_SCREENHEIGHT = "position_screenheight"
        /***********FloatBall BaseUrl*********/
        var TRANSLATE_BASE_URL_TYPE_KEY = "translate_base_url_type"
        /*********Key*********/
        var HAS_SHOWN_USER_GUIDE_KEY = "has_shown_user_guide"
        var HAS_REQUEST_PHONE_STATE_PERMISSION = "has_request_phone_state_permission"
        var HAS_SHOWN_HOLD_TO_MOVE_KEY = "has_shown_hold_to_move"
        var FLOAT_BALL_IS_SHOWN_KEY = "float_ball_is_shown"
        var SWITCH_QUICK_TRANSLATE_CLIPBOARD = "switch_quick_translate_clipboard"
        /**language**/
        private val settingLanguage: String
        private val defaultLanguage: String
        private val defaultLanguageName: String
        private val defaultSendLanguage: String
        private val defaultSendLanName: String

        /**
         * Worked cases: locale "zh" gives target "zh-CN"; an empty language gives "hi"; "fr" gives
         * "fr" if languageMap has it as a value, else "hi". The send language is "hi" for an
         * English locale and "en" for every other locale.
         */
        init {
            val defaultTargetlanguage = "hi"
            val sendLanguage = "en"
            settingLanguage = Locale.getDefault().getLanguage()
            defaultLanguage = when (settingLanguage) {
                "zh" -> "zh-CN"
                "" -> "hi"
                else -> if (LanguageObject.languageMap.containsValue(settingLanguage)) {
                    settingLanguage
                } else {
                    defaultTargetlanguage
                }
            }
            defaultLanguageName = getDefaultLanguageName(defaultLanguage)
            when (settingLanguage) {
                "en" -> defaultSendLanguage = defaultTargetlanguage
                else -> defaultSendLanguage = sendLanguage
            }
            defaultSendLanName = getDefaultLanguageName(defaultSendLanguage)
        }

        /**
         * Reverse lookup that returns the first key, in the map's iteration order, whose value
         * equals the code. It returns "Hindi" when none does, for example for "zh-CN" if the map
         * lacks that value.
         */
        private fun getDefaultLanguageName(code: String): String {
            for ((key, value) in LanguageObject.languageMap) {
                if (value == code) {
                    return key
                }
            }
            return "Hindi"
        }

        /**
         * Looked up again on every access rather than held in a field; the file name is fixed, so
         * every call uses the same file.
         */
        private val sharedPreferences: SharedPreferences
            get() = TranslateApp.application.getSharedPreferences("com.my.translate.languagetranslator", Context.MODE_PRIVATE)

        fun putIntValue(key: String, value: Int) {
            sharedPreferences.edit().putInt(key, value).apply()
        }

        fun getIntValue(key: String, defaultValue: Int): Int {
            return sharedPreferences.getInt(key, defaultValue)
        }

        fun getBooleanValue(key: String, defaultValue: Boolean): Boolean {
            return sharedPreferences.getBoolean(key, defaultValue)
        }

        fun putBooleanValue(key: String, value: Boolean) {
            sharedPreferences.edit().putBoolean(key, value).apply()
        }

        /**
         * All three ints go through one editor, so they are applied together and never saved
         * half-way.
         */
        fun saveFloatBallPosition(positionX: Int, positionY: Int, screenHeight: Int) {
            sharedPreferences.edit().putInt(FLOATBALL_POSITION_X_KEY, positionX)
                    .putInt(FLOATBALL_POSITION_Y_KEY, positionY)
                    .putInt(FLOATBALL_POSITION_SCREENHEIGHT, screenHeight)
                    .apply()
        }

        //TargetLanguage
        fun getTargetLanguage(): String? {
            // The "language" key holds a code such as "hi", while "language_name" holds a display
            // name. Separate setters write them, so a caller must set both to keep them in step.
            return sharedPreferences.getString("language", defaultLanguage)
        }

        /**
         * Returning the argument lets a caller store the value and use it in one expression.
         */
        fun setTargetLanguage(targetLanguage: String): String {
            sharedPreferences.edit().putString("language", targetLanguage).apply()
            return targetLanguage
        }

        //LanguageName
        fun getLanguageName(): String? {
            return sharedPreferences.getString("language_name", defaultLanguageName)
        }

        fun setLanguageName(language: String): String {
            sharedPreferences.edit().putString("language_name", language).apply()
            return language
        }

        //SendLanguage
        fun getLanguageToSend(): String? {
            return sharedPreferences.getString("language_to_send", defaultSendLanguage)
        }

        fun setLanguageToSend(languageToSend: String): String {
            sharedPreferences.edit().putString("language_to_send", languageToSend).apply()
            return languageToSend
        }

        //SendLanguageName
        fun getSendLanguageName(): String? {
            return sharedPreferences.getString("send_language_name", defaultSendLanName)
        }

        fun setSendLanguageName(sendLanguage: String): String {
            sharedPreferences.edit().putString("send_language_name", sendLanguage).apply()
            return sendLanguage
        }
    }
}
