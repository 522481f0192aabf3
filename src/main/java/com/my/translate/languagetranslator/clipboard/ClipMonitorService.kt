/*
 * Background service that watches the system clipboard and shows or refreshes the floating ball
 * when new text is copied. Start intents from ClipBoardHelper carry an open or close type. Close
 * stops the service, and open posts a message to a dedicated HandlerThread, which registers one
 * primary-clip listener. That listener stores the copied text in the shared mLastCharSequence,
 * where ClipBoardHelper.startTranslateActivity reads it. On destroy, a quit message on the same
 * thread removes the clipboard floating ball, saves the switch, unregisters the listener, clears
 * the text and ends the looper.
 */
package com.my.translate.languagetranslator.clipboard

import android.app.Service
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.my.translate.languagetranslator.SharedPreferenceUtils
import com.my.translate.languagetranslator.TranslateApp
import com.my.translate.languagetranslator.floatball.FloatBallHelper
import com.my.translate.languagetranslator.floatball.FloatBallService
import com.my.translate.languagetranslator.helper.FloatBallStateHelper
import com.my.translate.languagetranslator.helper.NetworkHelper
import com.my.translate.languagetranslator.helper.PermissionHelper

class ClipMonitorService: Service() {

    companion object {

        /**
         * Kept in the companion so other classes can read it without the service instance; cleared
         * on quit.
         */
        var mLastCharSequence: CharSequence? = null

        private val EVENT_NEW_INTENT = 0
        private val EVENT_QUIT = 1
    }

    private var mServiceHandler: ServiceHandler? = null
    private var mServiceLooper: Looper? = null
    private var mClipboardManager: ClipboardManager? = null
    private var mOnPrimaryClipChangedListener: ClipboardManager.OnPrimaryClipChangedListener? = null
    override fun onCreate() {

        // Clipboard registration and teardown run on this thread; its looper is ended only by the
        // EVENT_QUIT handling.
        val thread = HandlerThread("ClipMonitorService")
        thread.start()
        mServiceLooper = thread.looper
        mServiceHandler = ServiceHandler(mServiceLooper!!)

    }

    override fun onDestroy() {
        // Quit is posted rather than done here, so it runs after any open messages already queued
        // on the handler thread.
        mServiceHandler!!.sendEmptyMessage(EVENT_QUIT)

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        if (intent != null) {
            // A missing type defaults to close, so an intent without the extra stops the service.
            val type = intent.getIntExtra(ClipBoardHelper.SWITCH_CLIP_MONITOR_SERVICE_TYPE_KEY, ClipBoardHelper.SWITCH_CLIP_MONITOR_SERVICE_TYPE_CLOSE)
            if (type == ClipBoardHelper.SWITCH_CLIP_MONITOR_SERVICE_TYPE_CLOSE) {
                stopSelf()
            } else if (type == ClipBoardHelper.SWITCH_CLIP_MONITOR_SERVICE_TYPE_OPEN) {
                val msg = mServiceHandler!!.obtainMessage(EVENT_NEW_INTENT)
                msg.arg1 = startId
                msg.obj = intent
                mServiceHandler!!.sendMessage(msg)
            }
        }
        // START_NOT_STICKY means the system does not restart the service after its process is
        // killed; ClipBoardHelper.init starts it again.
        return Service.START_NOT_STICKY
    }

    private fun monitorClipBoard() {

        if (mClipboardManager == null) {
            mClipboardManager = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
        // The listener object is created only once, so each open intent registers that same
        // instance again.
        if (mOnPrimaryClipChangedListener == null) {
            mOnPrimaryClipChangedListener = object : ClipboardManager.OnPrimaryClipChangedListener {
                override fun onPrimaryClipChanged() {
                    // The clip is skipped while all-translate mode is on, when there is no
                    // network, or when overlay permission is missing.
                    if (!FloatBallHelper.isAllTranslateOn) {
                        if (!NetworkHelper.noNetwork()) {
                            if (PermissionHelper.canDrawOverlays(this@ClipMonitorService)) {
                                if (mClipboardManager!!.hasPrimaryClip() && mClipboardManager!!.primaryClip!!.itemCount > 0) {
                                    mLastCharSequence = null


                                    // Only the first item's text is taken; a clip without text
                                    // gives null, which the isEmpty check then ignores.
                                    mLastCharSequence =mClipboardManager!!.primaryClip?.getItemAt(0)?.text
                                    if(!TextUtils.isEmpty(mLastCharSequence)){
                                       // An already shown ball is updated in place; otherwise a
                                       // new one is added with the clipboard open type.
                                       if(FloatBallHelper.mIsShown){
                                           FloatBallService.updateState(FloatBallHelper.FLOATBALL_ACTION_UPDATE_STATE, FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_CLIPBOARD)
                                       } else {
                                           FloatBallHelper.handleFloatBallView(TranslateApp.application, FloatBallHelper.FLOATBALL_ACTION_ADD,FloatBallHelper.OPEN_FLOATBALL_TYPE_CLIPBOARD)
                                       }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        mClipboardManager!!.addPrimaryClipChangedListener(mOnPrimaryClipChangedListener)
    }


    /**
     * Start-only service: binding returns null.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private inner class ServiceHandler constructor(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {

            // Messages are handled in the order they were posted, so registration always comes
            // before a later teardown.
            if (msg.what == ClipMonitorService.EVENT_NEW_INTENT) {
                monitorClipBoard()
            } else if (msg.what == ClipMonitorService.EVENT_QUIT) {
                if (FloatBallService.mFloatBallHelper != null) {
                    FloatBallService.mFloatBallHelper?.removeFloatBallForClipboardNoActionAtOnce()
                }

                // Stored as the switch now stands, so a switch turned on again before this quit ran
                // stays on, and ClipBoardHelper.init restarts monitoring only when it is on.
                SharedPreferenceUtils.putBooleanValue(SharedPreferenceUtils.SWITCH_QUICK_TRANSLATE_CLIPBOARD,ClipBoardHelper.mIsListenClipOpen)
                if (mClipboardManager != null) {
                    if (mOnPrimaryClipChangedListener != null) {
                        mClipboardManager!!.removePrimaryClipChangedListener(mOnPrimaryClipChangedListener)
                        mOnPrimaryClipChangedListener = null
                    }
                    mClipboardManager = null
                }
                mLastCharSequence = null
                // Ends the HandlerThread, so no message posted after this is handled.
                looper.quit()


            }
        }
    }
}
