/*
 * Runs as an Android accessibility service that watches window events from other apps and uses
 * them to show, hide or turn off a global translation overlay. onServiceConnected marks the
 * service as connected and starts the float ball service, and optionally a clipboard service, from
 * saved preferences. onUnbind and onDestroy clear that flag, and onAccessibilityEvent drops every
 * event while it is false. Each event passes through eventShouldIgnore, which filters noisy system
 * UI, keyguard and WhatsApp events and keeps one piece of state: the last package seen. Events
 * that get through remove the overlay, then, while global translation is on, either switch it off
 * or schedule the overlay again, tracking the app in mLastAllTranslatePackage.
 */
package com.my.translate.languagetranslator.service

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.accessibility.AccessibilityEvent

import com.my.translate.languagetranslator.AppUtils
import com.my.translate.languagetranslator.Service.Clipboard
import com.my.translate.languagetranslator.collect.dataanalysis.DataAnalysisHelper
import com.my.translate.languagetranslator.flavor.PhoneTypeUtils
import com.my.translate.languagetranslator.floatball.FloatBallHelper
import com.my.translate.languagetranslator.floatball.FloatBallService
import com.my.translate.languagetranslator.helper.FloatBallStateHelper
import com.my.translate.languagetranslator.helper.OverlayViewHelper

class TextRecognizeService : AccessibilityService() {

    companion object {
        /**
         * Holds "com.android.systemui" after an accepted system UI event and "" otherwise;
         * eventShouldIgnore reads it to decide whether a following event with no package name is
         * let through.
         */
        private var mLastPackage:String=""
        /**
         * Set only by onServiceConnected and cleared by onUnbind and onDestroy; other classes can
         * read it but not write it.
         */
        var isConnected :Boolean = false
            private set
        private var mInstance: TextRecognizeService? = null
        /**
         * Read-only view of the running service, set in onCreate and null again after onDestroy.
         */
        val instance: TextRecognizeService?
            get() = mInstance
        /**
         * Package where the global translation overlay was first shown; "" means none is recorded
         * yet.
         */
        var mLastAllTranslatePackage:String=""
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        if (!isConnected) {
            AppUtils.log("error,service unbound")
            return
        }
        if (eventShouldIgnore(event)) {
            return
        }
        AppUtils.log("event: " + event.packageName + ", Type: " + event.eventType + ", Class: " + event.className)

        //忽略本应用的事件，其他应用先移除全局翻译图标
        if (event.packageName != null) {
            // Returning here, before the removal below, leaves the overlay in place while this
            // app's own windows produce events.
            if ("com.my.translate.languagetranslator" == event.packageName) {
                return
            }
            OverlayViewHelper.overlayViewHelper!!.handleOverLayView(OverlayViewHelper.MSG_ACTION_REMOVE_OVERLAY_VIEW, 0)
        }
        // Only window state, content and windows-changed events, plus WhatsApp scrolls, reach this
        // branch, so other event types remove the overlay without adding it back.
        if (FloatBallHelper.isAllTranslateOn && event.packageName != null && isNeedRefreshNodeEvent(event)) {
            if ("com.android.systemui" == event.packageName || isEventFromHome(event)) {
                //在桌面和通知栏时隐藏全局翻译图标
                OverlayViewHelper.overlayViewHelper!!.handleOverLayView(OverlayViewHelper.MSG_ACTION_REMOVE_OVERLAY_VIEW, 0)
                FloatBallHelper.updateAllTranslateOnValue(false, "")
            } else {
                // A window state change from an app other than the recorded one ends global
                // translation. For example, with "com.a" recorded, a TYPE_WINDOW_STATE_CHANGED
                // from "com.b" turns it off and clears the record, whereas a content change from
                // "com.b" falls to the else branch and re-adds the overlay.
                if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && mLastAllTranslatePackage != "" && mLastAllTranslatePackage != event.packageName.toString()) {
                    FloatBallHelper.updateAllTranslateOnValue(false, "")
                    mLastAllTranslatePackage = ""
                } else {
                    // The first qualifying event after the record is cleared fixes which app
                    // global translation belongs to.
                    if (mLastAllTranslatePackage == "") {
                        mLastAllTranslatePackage = event.packageName.toString()
                    }
                    //延迟展示全局翻译图标
                    OverlayViewHelper.overlayViewHelper!!.handleOverLayView(OverlayViewHelper.MSG_ACTION_ADD_OVERLAY_VIEW, 300)
                }
            }
        }

    }

    override fun onInterrupt() {
        AppUtils.log("accessibility Service interrupt.")
    }

    override fun onServiceConnected() {
        AppUtils.log("service connected:")
        isConnected = true
        //打开悬浮球
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext)
            // Both values fall back to the FloatBallHelper constants when the keys were never
            // saved, and are forwarded unchanged as extras to FloatBallService.
            val actionType = sharedPreferences.getInt(
                    "FLOATBALL_ACTION_TYPE_KEY", FloatBallHelper.FLOATBALL_ACTION_REMOVE)
            val openFloatBallType = sharedPreferences.getInt("OPEN_FLOATBALL_TYPE", FloatBallHelper.CLOSE_FLOATBALL)
            val floatBall = Intent(this@TextRecognizeService, FloatBallService::class.java)
            val extras = Bundle()
            extras.putInt(FloatBallHelper.FLOATBALL_ACTION_TYPE_KEY, actionType)
            extras.putInt(FloatBallHelper.OPEN_FLOATBALL_TYPE, openFloatBallType)
            floatBall.putExtras(extras)
            startService(floatBall)
            val isCopiService = sharedPreferences.getBoolean("CopiService", false)
            if (isCopiService) {
                startService(Intent(applicationContext, Clipboard::class.java))
            }
        }
        // Runs on every API level; the update is skipped when FloatBallService has no helper yet.
        val floatBallHelper = FloatBallService.mFloatBallHelper
        floatBallHelper?.dispatchUpdateFloatBallViewState(FloatBallHelper.FLOATBALL_ACTION_UPDATE_STATE, FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_PERMISSION_CHANGE)
    }

    override fun onUnbind(intent: Intent): Boolean {
        // Clearing the flag here makes onAccessibilityEvent reject any event that still arrives
        // before destruction.
        isConnected = false
        AppUtils.log("service unbind:" + intent.toString())
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        isConnected = false
        mInstance = null
        DataAnalysisHelper.logAccessServiceUnbind()
        FloatBallHelper.handleAccessServiceDisConnected()
    }

    private fun eventShouldIgnore(event: AccessibilityEvent): Boolean {
        // A null-package event is let through when the last accepted event came from system UI or
        // nothing is recorded. It then only reaches the log line, since every later step in
        // onAccessibilityEvent needs a package name.
        if ((mLastPackage == "com.android.systemui" || mLastPackage == "") && event.packageName == null) {
            mLastPackage = ""

            return false
        }
        // Ignores remaining events with no package or an empty one, and all notification events.
        if (TextUtils.isEmpty(event.packageName) ||
                event.eventType == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
           return true
        }
        //红米3：不过滤系统界面中android.view.View的内容变化事件
        if (("com.android.systemui" == event.packageName || "com.android.keyguard" == event.packageName) && PhoneTypeUtils.isRedmi3()
                && event.eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                && "android.view.View" == event.className) {
            return false
        }
        //红米note4X：不过滤系统界面中FrameLayout的内容变化事件
        if (("com.android.systemui" == event.packageName || "com.android.keyguard" == event.packageName) && PhoneTypeUtils.isRedmiNote4X()
                && event.eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED && event.className.contains("FrameLayout", true)) {
            return false
        }
        //过滤系统界面和锁屏的内容变化事件
        if (("com.android.systemui" == event.packageName || "com.android.keyguard" == event.packageName)
                && event.eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            return true
        }

        if (("com.android.systemui" == event.packageName || "com.android.keyguard" == event.packageName)
                && event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && "android.view.View" == event.className) {
            return true
        }
        // Recorded only for events that survived every filter above, so a dropped system UI event
        // leaves it unchanged.
        mLastPackage = if ("com.android.systemui" == event.packageName) "com.android.systemui" else ""
        //whatsapp special support
        return ("com.whatsapp" == event.packageName && event.eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                && "android.widget.ListView" == event.className)
    }

    private fun isNeedRefreshNodeEvent(event: AccessibilityEvent): Boolean {
        // Because && binds tighter than ||, the package check applies only to scroll events; type
        // 0 and the three window types pass for any app.
        return event.eventType == 0 ||
                event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED ||
                event.eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED ||
                event.eventType == AccessibilityEvent.TYPE_WINDOWS_CHANGED ||
                event.eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED && "com.whatsapp" == event.packageName
    }

    private fun isEventFromHome(event: AccessibilityEvent): Boolean {
        // Substring match on the package name, so for example "com.android.launcher3" counts as
        // home.
        return event.packageName != null &&
                (event.packageName!!.contains("home")
                        || event.packageName!!.contains("launcher")
                        || event.packageName!!.contains("googlequicksearchbox"))
    }

}
