/*
 * Builds usage events for translations, language choices, switch toggles, service unbinding,
 * ratings and guide steps, and passes each one to logEvent as an event id plus a map of strings.
 * Each public log method runs only when DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS is set. Each
 * event map carries the encrypted IMEI from ImeiHelper under USER_IMEI. The three translate
 * loggers call onStartSession before logEvent and onEndSession after it, while the other loggers
 * send the event without a session. Every member lives in the companion object, so callers need no
 * instance and no state is kept between calls.
 */
package com.my.translate.languagetranslator.collect.dataanalysis

import android.content.Context
import android.util.Log
import com.my.translate.languagetranslator.helper.ImeiHelper

class DataAnalysisHelper {

    companion object {
        fun init() {
            if (DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS) {

            }
        }

        private fun onStartSession(context: Context) {
        }

        private fun onEndSession(context: Context) {
        }

        /**
         * All the public loggers send their events through this one method. Map values are typed
         * String?, so whatever getEncryptImei returns can be stored without a null check.
         */
        private fun logEvent(eventId: String, parameters: Map<String, String?>?) {
        }

        fun logPartTranslate(context: Context, packageName: String?, targetLanguage: String) {
            if (DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS) {
                // The session opens before logEvent and closes after it, so the event falls inside
                // that session. logInputTranslate and logWholeTranslate keep the same order.
                onStartSession(context)
                val map: MutableMap<String, String?> = HashMap()
                map[DataAnalysisConstants.Keys.USER_IMEI] = ImeiHelper.getEncryptImei()
                // A null package name is stored as an empty string, so the package key is always
                // present in the map.
                map[DataAnalysisConstants.Keys.PART_TRANSLATE_PACKAGE] = packageName ?: ""
                map[DataAnalysisConstants.Keys.PART_TRANSLATE_TARGET_LANGUAGE] = targetLanguage
                logEvent(DataAnalysisConstants.Keys.PART_TRANSLATE, map)
                onEndSession(context)
            }
        }

        fun logInputTranslate(context: Context, packageName: String?, targetLanguage: String) {
            if (DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS) {
                onStartSession(context)
                val map: MutableMap<String, String?> = HashMap()
                map[DataAnalysisConstants.Keys.USER_IMEI] = ImeiHelper.getEncryptImei()
                // This uses the same null fallback as logPartTranslate, under the keys for input
                // translation.
                map[DataAnalysisConstants.Keys.INPUT_TRANSLATE_PACKAGE] = packageName ?: ""
                map[DataAnalysisConstants.Keys.INPUT_TRANSLATE_TARGET_LANGUAGE] = targetLanguage
                logEvent(DataAnalysisConstants.Keys.INPUT_TRANSLATE, map)
                onEndSession(context)
            }
        }

        fun logWholeTranslate(context: Context, packageName: String, targetLanguage: String) {
            if (DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS) {
                onStartSession(context)
                val map: MutableMap<String, String?> = HashMap()
                map[DataAnalysisConstants.Keys.USER_IMEI] = ImeiHelper.getEncryptImei()
                // Here packageName is non-null by its type, so it is stored without a fallback.
                map[DataAnalysisConstants.Keys.WHOLE_TRANSLATE_PACKAGE] = packageName
                map[DataAnalysisConstants.Keys.WHOLE_TRANSLATE_TARGET_LANGUAGE] = targetLanguage
                logEvent(DataAnalysisConstants.Keys.WHOLE_TRANSLATE, map)
                onEndSession(context)
            }
        }

        /**
         * The caller supplies the event id, so this one method can report more than one switch
         * event. Only the state key is fixed.
         */
        fun logTransBallSwitchChange(eventName: String, isOn: Boolean) {
            if (DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS) {
                val map: MutableMap<String, String?> = HashMap()
                map[DataAnalysisConstants.Keys.USER_IMEI] = ImeiHelper.getEncryptImei()
                // toString turns the SWITCH_ON or SWITCH_OFF constant into text, because map
                // values are strings. logCopySwitchChanged encodes its state the same way.
                map[DataAnalysisConstants.Keys.TRANSLATE_BALL_SWITCH_STATE] =
                    (if (isOn) DataAnalysisConstants.SWITCH_ON else DataAnalysisConstants.SWITCH_OFF).toString()
                logEvent(eventName, map)
            }
        }

        /**
         * The map holds only the encrypted IMEI. logCopyTranslate, logAccessServiceUnbind and
         * logGpScore have the same shape, each with its own event key.
         */
        fun logSelectTranslate() {
            if (DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS) {
                val map: MutableMap<String, String?> = HashMap()
                map[DataAnalysisConstants.Keys.USER_IMEI] = ImeiHelper.getEncryptImei()
                logEvent(DataAnalysisConstants.Keys.SELECT_TEXT_TRANSLATE, map)
            }
        }

        fun logCopyTranslate() {
            if (DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS) {
                val map: MutableMap<String, String?> = HashMap()
                map[DataAnalysisConstants.Keys.USER_IMEI] = ImeiHelper.getEncryptImei()
                logEvent(DataAnalysisConstants.Keys.COPY_TEXT_TRANSLATE, map)
            }
        }

        /**
         * The value is stored unchanged, so its format is set by the caller.
         * logTargetLanguageForInput handles its value the same way.
         */
        fun logLanguageInUse(value: String) {
            if (DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS) {
                val map: MutableMap<String, String?> = HashMap()
                map[DataAnalysisConstants.Keys.USER_IMEI] = ImeiHelper.getEncryptImei()
                map[DataAnalysisConstants.Keys.LANGUAGE_INUSE_VALUE] = value
                logEvent(DataAnalysisConstants.Keys.LANGUAGE_INUSE, map)
            }
        }

        fun logTargetLanguageForInput(value: String) {
            if (DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS) {
                val map: MutableMap<String, String?> = HashMap()
                map[DataAnalysisConstants.Keys.USER_IMEI] = ImeiHelper.getEncryptImei()
                map[DataAnalysisConstants.Keys.TARGET_LANGUEGE_FOR_INPUT_VALUE] = value
                logEvent(DataAnalysisConstants.Keys.TARGET_LANGUEGE_FOR_INPUT, map)
            }
        }

        fun logCopySwitchChanged(isOn: Boolean) {
            if (DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS) {
                val map: MutableMap<String, String?> = HashMap()
                map[DataAnalysisConstants.Keys.USER_IMEI] = ImeiHelper.getEncryptImei()
                map[DataAnalysisConstants.Keys.LISTEN_COPY_SWITCH_VALUE] =
                    (if (isOn) DataAnalysisConstants.SWITCH_ON else DataAnalysisConstants.SWITCH_OFF).toString()
                logEvent(DataAnalysisConstants.Keys.LISTEN_COPY_SWITCH, map)
            }
        }

        fun logAccessServiceUnbind() {
            if (DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS) {
                val map: MutableMap<String, String?> = HashMap()
                map[DataAnalysisConstants.Keys.USER_IMEI] = ImeiHelper.getEncryptImei()
                logEvent(DataAnalysisConstants.Keys.ACCESS_SERVICE_UNBIND, map)
            }
        }

        fun logGpScore() {
            if (DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS) {
                val map: MutableMap<String, String?> = HashMap()
                map[DataAnalysisConstants.Keys.USER_IMEI] = ImeiHelper.getEncryptImei()
                logEvent(DataAnalysisConstants.Keys.GP_SCORE, map)
            }
        }

        /**
         * As in logTransBallSwitchChange, the caller supplies the event id, and only the IMEI is
         * attached.
         */
        fun logUserGuideEvent(eventName: String) {
            if (DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS) {
                val map: MutableMap<String, String?> = HashMap()
                map[DataAnalysisConstants.Keys.USER_IMEI] = ImeiHelper.getEncryptImei()
                logEvent(eventName, map)
            }
        }

        fun isSessionActive(): Boolean {
            try {
                if (DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS) {

                }
            } catch (e: Exception) {
                // Any exception thrown inside the try block is logged under the "translateApp"
                // tag, and the method then returns false.
                Log.e("translateApp", "DataAnalysisHelper isSessionActive", e)
            }
            return false
        }
    }
}
