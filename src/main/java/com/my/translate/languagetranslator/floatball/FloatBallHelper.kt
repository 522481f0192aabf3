/*
 * Manages a floating translate ball drawn as a system overlay window, plus a one-time hint bubble
 * shown beside it. Public dispatch methods and companion helpers post what-coded messages to one
 * Handler, whose handleMessage adds or removes the view, recomputes its state from permission and
 * network checks, and runs timed transitions. An active ball drops to inactive after
 * FLOATBALL_TRANSFORM_DURATION_TIME and then to sleep at the screen edge, and any state dispatch
 * cancels those pending timers. Shown and open-type flags are mirrored between companion fields
 * and SharedPreferenceUtils, and a clipboard-opened ball closes itself after a delay unless the
 * user acts.
 */
package com.my.translate.languagetranslator.floatball

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import com.my.translate.languagetranslator.AppUtils
import com.my.translate.languagetranslator.R
import com.my.translate.languagetranslator.SharedPreferenceUtils
import com.my.translate.languagetranslator.TranslateApp
import com.my.translate.languagetranslator.collect.dataanalysis.DataAnalysisConstants
import com.my.translate.languagetranslator.collect.dataanalysis.DataAnalysisHelper
import com.my.translate.languagetranslator.helper.FloatBallStateHelper
import com.my.translate.languagetranslator.helper.NetworkHelper
import com.my.translate.languagetranslator.helper.OverlayViewHelper
import com.my.translate.languagetranslator.helper.PermissionHelper
import com.my.translate.languagetranslator.service.TextRecognizeService

/**
 * Holds at most one ball view and one hint view at a time; a null mFloatBallView means no ball is
 * on screen, and every view or state change runs inside the Handler's message loop.
 */
class FloatBallHelper(private val mContext: Context) {

    private var mFloatBallView: FloatBallView? = null
    private val mWindowManager: WindowManager = AppUtils.windowManager
    lateinit var context: Context
    /**
     * Handler() without a Looper binds to the creating thread's looper, so every message below is
     * processed in order on that thread; removeMessages on a what code is how pending timers and
     * duplicate updates are cancelled.
     */
    private val mHandler: Handler

    private var mBubbleHintView: View? = null
    /**
     * Created on the first add and dropped on remove, so network callbacks reach the ball only
     * while it is shown.
     */
    private var mConnectivityChangeReceiver: NetworkChangeReceiver? = null

    init {
        context = mContext
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                Log.d("FloatBallHelper", msg.toString())
                // arg1 carries the open reason for ADD and the update reason for UPDATE_STATE; the
                // other codes ignore it.
                if (msg.what == FLOATBALL_ACTION_ADD) {
                    performAddFloatBallView(msg.arg1)
                } else if (msg.what == FLOATBALL_ACTION_REMOVE) {
                    performRemoveFloatBallView()
                } else if (msg.what == FLOATBALL_ACTION_UPDATE_STATE) {
                    updateFloatBallState(mFloatBallView, msg.arg1)
                } else if (msg.what == FLOATBALL_ACTION_UPDATE_STATE_INTO_INACTIVE) {
                    // Fires after the active-state delay; the view is checked again because a
                    // remove may have run in between.
                    if (mFloatBallView != null)
                        mFloatBallView!!.updateFloatBallState(FloatBallStateHelper.FLOATBALL_STATE_INACTIVE)

                    //Go to sleep only once the hold-to-move hint has been shown
                    if (!isAllTranslateOn &&
                        SharedPreferenceUtils.getBooleanValue(SharedPreferenceUtils.HAS_SHOWN_HOLD_TO_MOVE_KEY, false)) {
                        startIntoSleepDelayTask(FloatBallStateHelper.FLOATBALL_TRANSFORM_DURATION_TIME)
                    }
                } else if (msg.what == FLOATBALL_ACTION_UPDATE_STATE_INTO_SLEEP) {
                    // The inactive timer is cancelled first so a queued INACTIVE message cannot
                    // later overwrite the sleep state.
                    removeIntoInActiveTask()
                    updateToSleepState()
                } else if (msg.what == ACTION_REMOVE_BUBBLE_HINT_VIEW) {
                    performRemoveBubbleHintView()
                } else if (msg.what == FLOATBALL_ACTION_REMOVE_FOR_CLIPBOARD_NOACTION) {
                    removeFloatBallForClipboardNoActionAtOnce()
                } else if (msg.what == FLOATBALL_UPDATE_FOR_CONFIGURATION) {
                    updateForConfiguration()
                }
            }
        }
    }

    /**
     * Attaches the ball only when none exists, then persists the shown flag, sets its first state
     * and, for a clipboard open, arms the auto-close timer; actionReason is stored as the open
     * type as-is.
     */
    private fun performAddFloatBallView(actionReason: Int) {
        // A ball already shown stays the only one (the accessibility service re-sends the stored add).
        if (mFloatBallView != null) return
        mFloatBallView = FloatBallView(mContext, createFloatBallViewOnTouchListener())
        val params = createFloatBallViewLayoutParams()
        mFloatBallView!!.layoutParams = params

        // Before Android O overlays use TYPE_PHONE; from O on apps may only use
        // TYPE_APPLICATION_OVERLAY, so the TYPE_SYSTEM_ALERT set by the params builder is always
        // replaced here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE
        } else {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }
        AppUtils.addView(mFloatBallView!!, params)

        //addLongPressToMove
        if (!SharedPreferenceUtils.getBooleanValue(SharedPreferenceUtils.HAS_SHOWN_HOLD_TO_MOVE_KEY, false)) {
            addLongPressToMoveHintView()
        }
        handleFloatBallViewAdded(actionReason)

        //Only for clipboard open, auto close it if there were no further user action after a few seconds.
        if (actionReason == OPEN_FLOATBALL_TYPE_CLIPBOARD)
            removeFloatBallForClipboardNoActionDelay()
    }

    /**
     * Builds params shared by the ball and the hint bubble: START|TOP gravity makes x and y
     * offsets from the top-left corner, x is the stored position (0 when none was saved) and y
     * comes from getInitialParamsY.
     */
    private fun createFloatBallViewLayoutParams(): WindowManager.LayoutParams {
        val params = WindowManager.LayoutParams()
        params.x = SharedPreferenceUtils.getIntValue(SharedPreferenceUtils.FLOATBALL_POSITION_X_KEY, 0)
        params.y = getInitialParamsY()

        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.START or Gravity.TOP
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        params.format = PixelFormat.RGBA_8888
        // NOT_FOCUSABLE keeps key input with the app underneath, and NOT_TOUCH_MODAL lets touches
        // outside this small window pass through to it.
        params.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        return params
    }

    /**
     * Touches are ignored in CLIPBOARD and SLEEP states; otherwise a press cancels the pending
     * inactive and sleep timers and a release posts a TOUCHUP update, which restarts the inactive
     * delay when the ball ends up ACTIVE.
     */
    private fun createFloatBallViewOnTouchListener(): FloatBallView.FloatBallViewOnTouchListener {
        return object : FloatBallView.FloatBallViewOnTouchListener {
            override fun handleTouchEvent(action: Int) {
                if (mFloatBallView != null && mFloatBallView!!.getFloatBallState() == FloatBallStateHelper.FLOATBALL_STATE_CLIPBOARD)
                    return
                if (mFloatBallView != null && mFloatBallView!!.getFloatBallState() == FloatBallStateHelper.FLOATBALL_STATE_SLEEP)
                    return

                if (action == MotionEvent.ACTION_DOWN) {
                    removeIntoInActiveTask()
                    removeIntoSleepTask()
                    dispatchUpdateFloatBallViewState(FLOATBALL_ACTION_UPDATE_STATE,
                            FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_FLOATBALL_TOUCHDOWN)
                } else if (action == MotionEvent.ACTION_UP) {
                    dispatchUpdateFloatBallViewState(FLOATBALL_ACTION_UPDATE_STATE,
                            FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_FLOATBALL_TOUCHUP)
                }
            }
        }
    }

    /**
     * Runs after the view is attached: persists shown flag and open type, starts listening for
     * connectivity, and posts the first state update, CLIPBOARD for clipboard opens and INIT
     * otherwise.
     */
    private fun handleFloatBallViewAdded(actionReason: Int) {
        if (mFloatBallView != null) {
            SharedPreferenceUtils.putIntValue(SharedPreferenceUtils.FLOAT_BALL_IS_SHOWN_KEY, SharedPreferenceUtils.FLOATBALL_IS_SHOWN_TRUE)
            SharedPreferenceUtils.putIntValue(OPEN_FLOATBALL_TYPE, actionReason)

            registerNetWorkReceiver()

            if (actionReason == OPEN_FLOATBALL_TYPE_CLIPBOARD) {
                dispatchUpdateFloatBallViewState(FLOATBALL_ACTION_UPDATE_STATE,
                        FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_CLIPBOARD)
            } else {
                dispatchUpdateFloatBallViewState(FLOATBALL_ACTION_UPDATE_STATE,
                        FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_INIT)
            }
            mIsShown = true
        }
    }

    /**
     * Detaches the ball and resets shared state, then clears any loading overlay; the hint bubble
     * is removed even when no ball was present.
     */
    private fun performRemoveFloatBallView() {
        if (mFloatBallView != null) {
            mWindowManager.removeView(mFloatBallView)
            handleFloatBallViewRemoved()
            //Remove the loading view.
            val overlayViewHelper: OverlayViewHelper? = OverlayViewHelper.overlayViewHelper
            if (overlayViewHelper != null)
                overlayViewHelper.handleOverLayView(OverlayViewHelper.MSG_ACTION_REMOVE_LOADING, 0)

        }
        performRemoveBubbleHintView()
    }

    /**
     * isShown keeps this from removing a view that is not attached; removal counts as the hint
     * having been seen, which also unlocks the sleep timer in the INACTIVE handler.
     */
    private fun performRemoveBubbleHintView() {
        if (mBubbleHintView != null && mBubbleHintView!!.isShown) {
            mWindowManager.removeView(mBubbleHintView)
            DataAnalysisHelper.logUserGuideEvent(DataAnalysisConstants.Keys.LONGCLICK_TO_MOVE_HINT_DISMISS)
            mBubbleHintView = null

            SharedPreferenceUtils.putBooleanValue(SharedPreferenceUtils.HAS_SHOWN_HOLD_TO_MOVE_KEY, true)
        }
    }

    /**
     * Resets all-translate mode and the persisted shown flags, stops network callbacks and
     * releases the view; it must run while mFloatBallView is still non-null because of the !!
     * dereference.
     */
    private fun handleFloatBallViewRemoved() {
        isAllTranslateOn = false
        TextRecognizeService.mLastAllTranslatePackage = ""
        updateIsShownToFalse()
        unRegisterNetWorkListener()
        mFloatBallView!!.clear()
        mFloatBallView = null
    }

    /**
     * Unlike state updates, earlier queued add or remove messages are not cancelled, so each
     * request is processed in order.
     */
    fun dispatchAddRemoveFloatBallView(actionType: Int, actionReason: Int) {
        sendMessage(actionType, actionReason)
    }

    //Always remove the previous one.
    fun dispatchUpdateFloatBallViewState(actionType: Int, actionReason: Int) {
        removeIntoInActiveTask()
        removeIntoSleepTask()
        mHandler.removeMessages(actionType)
        sendMessage(actionType, actionReason)
    }

    /**
     * Posts a bare message with the given what code; handleMessage acts only on the codes it
     * matches.
     */
    fun removeBubbleHint(action: Int) {
        mHandler.sendEmptyMessage(action)
    }

    /**
     * Each call replaces any pending INACTIVE message, so the delay restarts from the latest call.
     */
    private fun startIntoInActiveDelayTask(delayedTime: Long) {
        removeIntoInActiveTask()
        mHandler.sendMessageDelayed(mHandler.obtainMessage(FLOATBALL_ACTION_UPDATE_STATE_INTO_INACTIVE),
                delayedTime)
    }

    private fun removeIntoInActiveTask() {
        mHandler.removeMessages(FLOATBALL_ACTION_UPDATE_STATE_INTO_INACTIVE)
    }

    /**
     * Both timers are cancelled first so only one sleep transition can be pending.
     */
    private fun startIntoSleepDelayTask(delayedTime: Long) {
        removeIntoInActiveTask()
        removeIntoSleepTask()
        mHandler.sendMessageDelayed(mHandler.obtainMessage(FLOATBALL_ACTION_UPDATE_STATE_INTO_SLEEP),
                delayedTime)
    }

    private fun removeIntoSleepTask() {
        mHandler.removeMessages(FLOATBALL_ACTION_UPDATE_STATE_INTO_SLEEP)
    }

    /**
     * Picks the new state by priority: a clipboard reason wins, then missing accessibility
     * permission, then no network, otherwise ACTIVE; a sleeping ball is first brought back from
     * the edge. Example: FROM_NETWORK_CHANGED with permission granted and the network down gives
     * NO_NETWORK and no timer; with the network up it gives ACTIVE and starts the inactive delay.
     */
    private fun updateFloatBallState(floatBallView: FloatBallView?, actionReason: Int) {
        if (floatBallView != null) {
            val oldState = floatBallView.getFloatBallState()
            AppUtils.log("FloatBallHelper updateFloatBallState oldState = $oldState")

            if (oldState == FloatBallStateHelper.FLOATBALL_STATE_SLEEP) {
                restoreFromSleepState()
            }
            val newState: Int
            if (actionReason == FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_CLIPBOARD) {
                newState = FloatBallStateHelper.FLOATBALL_STATE_CLIPBOARD
            } else if (!PermissionHelper.isAccessEnable()) {
                newState = FloatBallStateHelper.FLOATBALL_STATE_NO_PERMISSION
                // Without permission any translation overlay is torn down; the helper is
                // dereferenced with !! so it must exist at this point.
                OverlayViewHelper.overlayViewHelper!!.handleOverLayView(OverlayViewHelper.MSG_ACTION_REMOVE_OVERLAY_VIEW, 0)

            } else if (NetworkHelper.noNetwork()) {
                newState = FloatBallStateHelper.FLOATBALL_STATE_NO_NETWORK
            } else {
                newState = FloatBallStateHelper.FLOATBALL_STATE_ACTIVE
            }
            AppUtils.log("FloatBallHelper updateFloatBallState newState = " + newState)
            floatBallView.updateFloatBallState(newState)

            // A press keeps the ball active while it is held; the inactive delay starts only from
            // other reasons such as the release.
            if (newState == FloatBallStateHelper.FLOATBALL_STATE_ACTIVE &&
                    actionReason != FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_FLOATBALL_TOUCHDOWN) {
                AppUtils.log("FloatBallHelper updateFloatBallState send inactive message!")
                startIntoInActiveDelayTask(FloatBallStateHelper.FLOATBALL_TRANSFORM_DURATION_TIME)

            } else if (newState == FloatBallStateHelper.FLOATBALL_STATE_CLIPBOARD) {
                removeFloatBallForClipboardNoActionDelay()
            }
        }
    }

    /**
     * Returns true only when ACCESSIBILITY_ENABLED reads 1 and the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES list contains the package plus canonical class name of
     * TextRecognizeService, compared ignoring case; a missing setting leaves the flag at 0 and
     * gives false.
     */
    fun isAccessibilitySettingsOn(mContext: Context): Boolean {
        val service = "com.my.translate.languagetranslator/" + TextRecognizeService::class.java.canonicalName
        var accessibilityEnabled = 0
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.applicationContext.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED)
            Log.v("ContentValues", "accessibilityEnabled = " + accessibilityEnabled)
        } catch (e: Settings.SettingNotFoundException) {
            Log.e("ContentValues", "Error finding setting, default accessibility to not found: " + e.message)
        }

        val mStringColonSplitter = TextUtils.SimpleStringSplitter(':')


        if (accessibilityEnabled == 1) {
            Log.v("ContentValues", "***ACCESSIBILITY IS ENABLED*** -----------------")
            val settingValue = Settings.Secure.getString(
                mContext.applicationContext.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue)
                while (mStringColonSplitter.hasNext()) {
                    val accessibilityService = mStringColonSplitter.next()

                    Log.v("ContentValues", "-------------- > accessibilityService :: $accessibilityService $service")
                    if (accessibilityService.equals(service, ignoreCase = true)) {
                        Log.v("ContentValues", "We've found the correct setting - accessibility is switched on!")
                        return true
                    }
                }
            }
        } else {
            Log.v("ContentValues", "***ACCESSIBILITY IS DISABLED***")
        }
        return false
    }

    /**
     * Redraws the icon for the current state without recomputing it; called after the
     * all-translate flag changes.
     */
    fun updateFloatBallViewIcon() {
        if (mFloatBallView != null) {
            mFloatBallView!!.updateFloatBallStateView()
        }
    }

    /**
     * Cancels the ball's add, remove, update and timer messages so none runs after teardown, then
     * removes the ball and its hint if a ball is shown.
     */
    fun clear() {
        mHandler.removeMessages(FLOATBALL_ACTION_ADD)
        mHandler.removeMessages(FLOATBALL_ACTION_REMOVE)
        mHandler.removeMessages(FLOATBALL_ACTION_UPDATE_STATE)
        mHandler.removeMessages(FLOATBALL_ACTION_UPDATE_STATE_INTO_INACTIVE)
        mHandler.removeMessages(FLOATBALL_ACTION_UPDATE_STATE_INTO_SLEEP)
        mHandler.removeMessages(FLOATBALL_ACTION_REMOVE_FOR_CLIPBOARD_NOACTION)

        if (mFloatBallView != null) {
            performRemoveFloatBallView()
        }
    }

    /**
     * Takes a pooled message; arg1 carries the reason code that handleMessage reads.
     */
    private fun sendMessage(msgWhat: Int, arg1: Int) {
        val message = mHandler.obtainMessage(msgWhat)
        message.arg1 = arg1
        mHandler.sendMessage(message)
    }

    /**
     * False with no ball or in NO_NETWORK or NO_PERMISSION; INACTIVE rechecks the network live,
     * and every other state, including CLIPBOARD and SLEEP, returns true.
     */
    private val isInTranslateableState: Boolean
        get() {
            if (mFloatBallView != null) {
                val state = mFloatBallView!!.getFloatBallState()
                if (state == FloatBallStateHelper.FLOATBALL_STATE_NO_NETWORK ||
                        state == FloatBallStateHelper.FLOATBALL_STATE_NO_PERMISSION)
                    return false
                else if (state == FloatBallStateHelper.FLOATBALL_STATE_INACTIVE) {
                    return !NetworkHelper.noNetwork()
                }

                return true
            }
            return false
        }

    fun resetEditTranslateHelper() {
        if (mFloatBallView != null) {
            mFloatBallView!!.clearEditTextTranslateHelper()
        }
    }

    /**
     * The receiver object is built once per shown period and registered with the application; any
     * callback, whether the network came or went, posts a NETWORK_CHANGED update and
     * updateFloatBallState rechecks connectivity itself.
     */
    private fun registerNetWorkReceiver() {
        if (mConnectivityChangeReceiver == null) {
            mConnectivityChangeReceiver = NetworkChangeReceiver().apply {
                setOnNetWorkChangedListener(object : NetworkChangeReceiver.OnNetWorkChangedListener {
                    override fun update(isNetWorkAvailable: Boolean) {
                        dispatchUpdateFloatBallViewState(FLOATBALL_ACTION_UPDATE_STATE,
                                FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_NETWORK_CHANGED)
                    }
                })
            }
        }
        TranslateApp.application.registerReceiver(mConnectivityChangeReceiver, NetworkHelper.intentFilter)
    }

    /**
     * Unregisters and drops the receiver so the next add builds a fresh one.
     */
    private fun unRegisterNetWorkListener() {
        if (mConnectivityChangeReceiver != null) {
            TranslateApp.application.unregisterReceiver(mConnectivityChangeReceiver)
            mConnectivityChangeReceiver = null
        }
    }

    /**
     * Shows the hold-to-move bubble on top of the ball's params: x fixed at 40dp, y lifted 43.5dp
     * above the ball, and the screen behind dimmed with dimAmount 0.6.
     */
    private fun addLongPressToMoveHintView() {
        val layoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mBubbleHintView = layoutInflater.inflate(R.layout.popup_hint_layout, null, true)

        val params = createFloatBallViewLayoutParams()
        params.x = AppUtils.dip2px(40f)
        params.y -= AppUtils.dip2px(43.5f)
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.6f

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE
        } else {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }

        if (mBubbleHintView != null) {
            AppUtils.addView(mBubbleHintView!!, params)
        }
    }

    /**
     * Arms the clipboard auto-close; removeMessages first means each call restarts the countdown.
     */
    private fun removeFloatBallForClipboardNoActionDelay() {
        val msgWhat = FLOATBALL_ACTION_REMOVE_FOR_CLIPBOARD_NOACTION
        mHandler.removeMessages(msgWhat)
        mHandler.sendMessageDelayed(mHandler.obtainMessage(msgWhat),
                FloatBallStateHelper.FLOATBALL_TRANSFORM_DURATION_TIME)
    }

    /**
     * Timer target: when the stored open type is clipboard the ball is closed through the service
     * with CLOSE_FLOATBALL; otherwise a ball still in CLIPBOARD state leaves it through a
     * CLIPBOARD_DISMISS update.
     */
    fun removeFloatBallForClipboardNoActionAtOnce() {
        mHandler.removeMessages(FLOATBALL_ACTION_REMOVE_FOR_CLIPBOARD_NOACTION)

        if (needCloseFloatBall()) {
            handleFloatBallView(TranslateApp.application, FLOATBALL_ACTION_REMOVE, CLOSE_FLOATBALL)
        } else if (mFloatBallView != null && mFloatBallView!!.getFloatBallState() == FloatBallStateHelper.FLOATBALL_STATE_CLIPBOARD) {
            dispatchUpdateFloatBallViewState(FLOATBALL_ACTION_UPDATE_STATE, FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_CLIPBOARD_DISMISS)
        }

    }

    /**
     * Reads the open type persisted by handleFloatBallViewAdded; when none is stored the default
     * CLOSE_FLOATBALL gives false.
     */
    private fun needCloseFloatBall(): Boolean {
        val openFloatBallType = SharedPreferenceUtils.getIntValue(OPEN_FLOATBALL_TYPE, CLOSE_FLOATBALL)
        return openFloatBallType == OPEN_FLOATBALL_TYPE_CLIPBOARD
    }

    /**
     * Pending messages of actionType are dropped first so repeated requests collapse into one
     * layout pass.
     */
    fun updateConfiguration(actionType: Int) {
        mHandler.removeMessages(actionType)
        val msg = mHandler.obtainMessage(actionType)
        mHandler.sendMessage(msg)
    }

    /**
     * Reapplies edge snapping and rescales y after a screen size change; the y call passes the
     * current width as the previous height, which matches when a rotation swaps the two: y 900 on
     * 1080x1920 becomes 900 * 1080 / 1920 = 506 on 1920x1080.
     */
    private fun updateForConfiguration() {
        if (mFloatBallView != null) {
            val params = mFloatBallView!!.getLayoutParams() as WindowManager.LayoutParams
            params.x = if (mFloatBallView != null && mFloatBallView!!.getFloatBallState() == FloatBallStateHelper.FLOATBALL_STATE_SLEEP) getParamsXForSleepState(params.x) else getParamsXForNotSleepState(params.x)
            params.y = translateY(params.y, AppUtils.screenWidth, AppUtils.screenHeight)
            mWindowManager.updateViewLayout(mFloatBallView, params)
        }
    }

    /**
     * Marks the ball asleep and docks it; FLAG_LAYOUT_NO_LIMITS lets the window extend past the
     * screen edge so the ball can sit partly off it.
     */
    private fun updateToSleepState() {
        if (mFloatBallView != null) {
            mFloatBallView!!.updateFloatBallState(FloatBallStateHelper.FLOATBALL_STATE_SLEEP)

            val params = mFloatBallView!!.getLayoutParams() as WindowManager.LayoutParams
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            params.x = getParamsXForSleepState(params.x)
            mWindowManager.updateViewLayout(mFloatBallView, params)
        }
    }

    /**
     * Reverses updateToSleepState: xor clears FLAG_LAYOUT_NO_LIMITS when the sleep transition had
     * set it, and x snaps back to 0 or screenWidth.
     */
    private fun restoreFromSleepState() {
        if (mFloatBallView != null) {
            mFloatBallView!!.updateFloatBallState(FloatBallStateHelper.FLOATBALL_STATE_ACTIVE)

            val params = mFloatBallView!!.getLayoutParams() as WindowManager.LayoutParams
            params.flags = params.flags xor WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            params.x = getParamsXForNotSleepState(params.x)
            mWindowManager.updateViewLayout(mFloatBallView, params)
        }
    }

    /**
     * Any positive x counts as the right side: on a 1080-wide screen x = 500 becomes 1080 -
     * FloatBallView.FLOATBALL_X_MORE_DISTANCE, while x of 0 or less stays 0.
     */
    private fun getParamsXForSleepState(paramsX: Int): Int {
        return if (paramsX > 0)
            AppUtils.screenWidth - FloatBallView.FLOATBALL_X_MORE_DISTANCE
        else
            0
    }

    /**
     * Positive x snaps to screenWidth and anything else to 0; x = 1 on a 1080-wide screen becomes
     * 1080.
     */
    private fun getParamsXForNotSleepState(paramsX: Int): Int {
        return if (paramsX > 0)
            AppUtils.screenWidth
        else
            0
    }

    companion object {

        /**
         * Handler what codes; each must be distinct because removeMessages cancels by code.
         */
        val FLOATBALL_ACTION_ADD = 0
        val FLOATBALL_ACTION_REMOVE = 1
        val FLOATBALL_ACTION_UPDATE_STATE = 2
        val FLOATBALL_ACTION_UPDATE_STATE_INTO_INACTIVE = 3
        val FLOATBALL_ACTION_REMOVE_FOR_CLIPBOARD_NOACTION = 4
        val FLOATBALL_ACTION_UPDATE_STATE_INTO_SLEEP = 5
        val FLOATBALL_UPDATE_FOR_CONFIGURATION = 7
        val ACTION_REMOVE_BUBBLE_HINT_VIEW = 8

        /**
         * Preference key and values for how the ball was opened: CLOSE_FLOATBALL means not open, 1
         * clipboard, 0 manual.
         */
        val OPEN_FLOATBALL_TYPE = "open_floatball_type"
        val CLOSE_FLOATBALL = -1
        val OPEN_FLOATBALL_TYPE_CLIPBOARD = 1
        private val OPEN_FLOATBALL_TYPE_MANUAL = 0

        val FLOATBALL_ACTION_TYPE_KEY = "floatball_action_type"
        /**
         * mIsShown mirrors FLOAT_BALL_IS_SHOWN_KEY in memory, and isAllTranslateOn keeps the
         * INACTIVE handler from scheduling sleep.
         */
        var mIsShown: Boolean = false
        var isAllTranslateOn: Boolean = false

        /**
         * Writes the request to default shared preferences synchronously with commit, then starts
         * FloatBallService with the same two values as intent extras.
         */
        fun handleFloatBallView(context: Context, actionType: Int, openFloatBallType: Int) {
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putInt("FLOATBALL_ACTION_TYPE_KEY", actionType)
            editor.putInt("OPEN_FLOATBALL_TYPE", openFloatBallType)
            editor.commit()

            AppUtils.log("FloatBallHelper handleFloatBallView actionType = " + actionType)
            val intent = Intent(context, FloatBallService::class.java)
            val bundle = Bundle()
            bundle.putInt(FLOATBALL_ACTION_TYPE_KEY, actionType)
            bundle.putInt(OPEN_FLOATBALL_TYPE, openFloatBallType)
            intent.putExtras(bundle)
            context.startService(intent)
        }

        /**
         * On start-up reopens a ball that was shown last time, but only if accessibility and
         * overlay permissions are both still granted; otherwise the persisted shown flag is
         * cleared.
         */
        fun init() {
            mIsShown = SharedPreferenceUtils.getIntValue(SharedPreferenceUtils.FLOAT_BALL_IS_SHOWN_KEY,
                    SharedPreferenceUtils.FLOATBALL_IS_SHOWN_FALSE) == SharedPreferenceUtils.FLOATBALL_IS_SHOWN_TRUE
            if (mIsShown) {
                if (PermissionHelper.isAccessEnable() &&
                        PermissionHelper.canDrawOverlays(TranslateApp.application)) {
                    handleFloatBallView(TranslateApp.application, FLOATBALL_ACTION_ADD, OPEN_FLOATBALL_TYPE_MANUAL)
                } else {
                    updateIsShownToFalse()
                }
            }
        }

        /**
         * True only when the service holds a helper, the ball is marked shown, and its current
         * state allows translating.
         */
        fun canTranslate(): Boolean {
            return (FloatBallService.mFloatBallHelper != null
                    && mIsShown && FloatBallService.mFloatBallHelper!!.isInTranslateableState)
        }


        /**
         * The manual open or close floatball
         */
        fun handleFloatBallSwitch(context: Context, checked: Boolean) {

            // Only a real change of the switch value starts the service and logs an event, so
            // setting the same value twice does nothing.
            if (checked != mIsShown) {
                handleFloatBallView(context,
                        if (checked) FLOATBALL_ACTION_ADD else FLOATBALL_ACTION_REMOVE,
                        OPEN_FLOATBALL_TYPE_MANUAL)
                DataAnalysisHelper.logTransBallSwitchChange(DataAnalysisConstants.Keys.TRANSLATE_BALL_SWITCH_MANUAL_OPERATION,
                        checked)
            }
        }

        /**
         * Turning all-translate on only refreshes the icon; turning it off also posts a
         * HALT_ALL_TRANSLATE update through the service so state and timers are recomputed.
         */
        fun updateAllTranslateOnValue(newValue: Boolean, packageName: String) {
            updateAllTranslateOnValuePart(newValue, packageName)

            //Update float ball icons
            if (FloatBallService.mFloatBallHelper != null)
                FloatBallService.mFloatBallHelper!!.updateFloatBallViewIcon()

            //If the all translate is turned off, refresh the floatball state.
            if (!newValue)
                FloatBallService.updateState(FLOATBALL_ACTION_UPDATE_STATE,
                        FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_HALT_ALL_TRANSLATE)
        }

        private fun updateAllTranslateOnValuePart(newValue: Boolean, packageName: String) {
            isAllTranslateOn = newValue
            TextRecognizeService.mLastAllTranslatePackage = packageName

        }

        /**
         * Clears all-translate mode, then re-evaluates the ball; if isAccessEnable now reports
         * false, the ball moves to NO_PERMISSION and the overlay is removed.
         */
        fun handleAccessServiceDisConnected() {
            updateAllTranslateOnValuePart(false, "")

            //Refresh the floatball state after the permission change.
            if (FloatBallService.mFloatBallHelper != null) {
                FloatBallService.mFloatBallHelper!!.dispatchUpdateFloatBallViewState(FLOATBALL_ACTION_UPDATE_STATE,
                        FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_PERMISSION_CHANGE)
            }
        }

        /**
         * Persists the closed state in both keys, so init on the next start does not reopen the
         * ball.
         */
        fun updateIsShownToFalse() {
            mIsShown = false
            SharedPreferenceUtils.putIntValue(SharedPreferenceUtils.FLOAT_BALL_IS_SHOWN_KEY, SharedPreferenceUtils.FLOATBALL_IS_SHOWN_FALSE)
            SharedPreferenceUtils.putIntValue(OPEN_FLOATBALL_TYPE, CLOSE_FLOATBALL)
        }

        /**
         * Vertical centre minus the status bar: a 1920-high screen with a 72 px status bar gives
         * 960 - 72 = 888.
         */
        private fun getDefaultPositionY(): Int {
            return AppUtils.screenHeight / 2 - AppUtils.statusBarHeight
        }

        /**
         * A stored y saved at another screen height is rescaled; otherwise the stored value or the
         * default is used, and either way the result is at least 60. Example: y 600 saved at
         * height 1920, now 1080, gives 337; a stored y of 30 becomes 60.
         */
        fun getInitialParamsY(): Int {
            val paramsY = SharedPreferenceUtils.getIntValue(SharedPreferenceUtils.FLOATBALL_POSITION_Y_KEY, -1)
            val savedScreenHeight = SharedPreferenceUtils.getIntValue(SharedPreferenceUtils.FLOATBALL_POSITION_SCREENHEIGHT,
                    AppUtils.screenHeight)

            if (paramsY > 0 && savedScreenHeight != AppUtils.screenHeight)
                return Math.max(60, translateY(paramsY, savedScreenHeight, AppUtils.screenHeight))

            return Math.max(60,
                    SharedPreferenceUtils.getIntValue(SharedPreferenceUtils.FLOATBALL_POSITION_Y_KEY, getDefaultPositionY()))
        }

        /**
         * Proportional scaling with integer division, so the result is truncated: 600 * 1080 /
         * 1920 = 337.5 becomes 337.
         */
        fun translateY(oldY: Int, oldScreenHeight: Int, newScreenHeight: Int): Int {
            return oldY * newScreenHeight / oldScreenHeight
        }
    }

}
