/*
 * Keeps the quick-translate clipboard switch in memory and in SharedPreferences, and drives
 * ClipMonitorService by sending it start intents that carry an open or close type. init reads the
 * stored switch, which defaults to true, and starts monitoring if it is on. handleClipBoardSwitch
 * saves the switch, opens or closes the service and logs the change, but only when the value
 * actually differs. startTranslateActivity launches TranslateChooseTextActivity with the last
 * clipboard text the service captured.
 */
package com.my.translate.languagetranslator.clipboard

import android.content.ComponentName
import android.content.Intent
import com.my.translate.languagetranslator.SharedPreferenceUtils
import com.my.translate.languagetranslator.TranslateApp
import com.my.translate.languagetranslator.collect.dataanalysis.DataAnalysisHelper

class ClipBoardHelper {

    companion object {

        var mIsListenClipOpen = false
        val SWITCH_CLIP_MONITOR_SERVICE_TYPE_KEY = "switch_clip_monitor_service_type"
        val SWITCH_CLIP_MONITOR_SERVICE_TYPE_CLOSE = 0
        val SWITCH_CLIP_MONITOR_SERVICE_TYPE_OPEN = 1

        fun init() {
            mIsListenClipOpen = SharedPreferenceUtils.getBooleanValue(SharedPreferenceUtils.SWITCH_QUICK_TRANSLATE_CLIPBOARD, true)
            if (mIsListenClipOpen)
                startClipMonitorService(SWITCH_CLIP_MONITOR_SERVICE_TYPE_OPEN)
        }

        fun handleClipBoardSwitch(isChecked: Boolean) {
            // A repeated value is ignored, so a duplicate toggle neither sends another intent nor
            // logs twice.
            if (isChecked != mIsListenClipOpen) {
                mIsListenClipOpen = isChecked
                SharedPreferenceUtils.putBooleanValue(SharedPreferenceUtils.SWITCH_QUICK_TRANSLATE_CLIPBOARD, mIsListenClipOpen)
                if (mIsListenClipOpen) {
                    startClipMonitorService(SWITCH_CLIP_MONITOR_SERVICE_TYPE_OPEN)
                } else {


                    // Closing also goes through startService: the service reads the close type and
                    // calls stopSelf.
                    startClipMonitorService(SWITCH_CLIP_MONITOR_SERVICE_TYPE_CLOSE)

                }
                DataAnalysisHelper.logCopySwitchChanged(mIsListenClipOpen)
            }
        }

        fun startClipMonitorService(type: Int) {
            var clipMonitorServiceIntent = Intent(TranslateApp.application, ClipMonitorService::class.java)
            clipMonitorServiceIntent.action = "com.my.translate.languagetranslator.ACTION_SWITCH_CLIPMONITOR_SERVICE"
            clipMonitorServiceIntent.putExtra(SWITCH_CLIP_MONITOR_SERVICE_TYPE_KEY, type)
            TranslateApp.application.startService(clipMonitorServiceIntent)
        }


        fun startTranslateActivity() {
            val intent = Intent()
            intent.component = ComponentName("com.my.translate.languagetranslator", "com.my.translate.languagetranslator.TranslateChooseTextActivity")
            val selectText = ClipMonitorService.mLastCharSequence
            // mLastCharSequence can be null, and the extra then holds null.
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT, selectText?.toString())
            // The application context, not an activity, starts this activity, so a new task flag
            // is needed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            TranslateApp.application.startActivity(intent)
        }
    }
}
