/*
 * Implements a floating ball window that turns touch gestures into moving, docking, sleeping and
 * translation actions. Touch events pass through onTouchEvent into a GestureDetector whose
 * listener handles them, and onUp is called by hand on release because the detector has no up
 * callback. A long press lets the ball be dragged and then snaps it to the nearest side edge,
 * where the position is saved. A plain drag moves the ball and, after a 100 ms pause, asks
 * ViewNodeInfoSet for the view under it so an overlay or an EditText translation can be shown.
 * mFloatBallState picks the icons, and the AnimationHandler runs the delayed work on the thread
 * that built the view.
 */
package com.my.translate.languagetranslator.floatball

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import com.my.translate.languagetranslator.AppUtils
import com.my.translate.languagetranslator.R
import com.my.translate.languagetranslator.SharedPreferenceUtils
import com.my.translate.languagetranslator.collect.dataanalysis.DataAnalysisHelper
import com.my.translate.languagetranslator.data.ViewNodeInfo
import com.my.translate.languagetranslator.data.ViewNodeInfoSet
import com.my.translate.languagetranslator.helper.EditTextTranslateHelper
import com.my.translate.languagetranslator.helper.FloatBallStateHelper
import com.my.translate.languagetranslator.helper.OverlayViewHelper

@SuppressLint("ViewConstructor")
class FloatBallView(context: Context, private val mFloatBallViewOnTouchListener: FloatBallViewOnTouchListener): FrameLayout(context) {
    /**
     * Resting position, reloaded from preferences or FloatBallHelper on each down so that a plain
     * drag can return the ball there on release.
     */
    private var positionX: Int = 0
    private var positionY: Int = 0
    private val detector: MyGestureDetector
    private var windowManager: WindowManager? = null
    /**
     * Half the screen width, computed once at construction; it decides which side edge the ball
     * belongs to.
     */
    private val centerX: Int
    private var animationHandler: Handler? = null
    var img_ball: ImageView? = null
    var state_iv: ImageView? = null
    private var mVibrator: Vibrator? = null
    /**
     * Set by onLongPress; while true, every non-down event moves the window directly and release
     * snaps it to an edge.
     */
    private var isLongClick = false
    /**
     * The node found under the ball during a drag, and its bounds; while the detect point stays
     * inside these bounds, no new lookup is scheduled.
     */
    private var isNodeDetected = false
    private var mDetectedNodeRect: Rect? = null
    private var mEditTextTranslateHelper: EditTextTranslateHelper? = null

    private var mFloatBallState: Int = FloatBallStateHelper.FLOATBALL_STATE_ACTIVE

    companion object {
        /**
         * Shared by all instances, so a configuration update is sent only when the orientation
         * really differs from the last one seen.
         */
        private var orientation = Configuration.ORIENTATION_PORTRAIT
        private val FLOATBALL_Y_MORE_DISTANCE = AppUtils.dip2px(21f)

        val FLOATBALL_X_MORE_DISTANCE = AppUtils.dip2px(22f)

        private val MSG_SET_TRANSLATE = 0
        private val MSG_SET_VIBRATOR = 1
        private val MSG_DETECT_RECT = 2
    }

    /**
     * Vibrates once for 100 ms with no delay; -1 means the pattern does not repeat.
     */
    private val longClickAndDrag = Runnable { mVibrator!!.vibrate(longArrayOf(0, 100), -1) }

    interface FloatBallViewOnTouchListener {
        fun handleTouchEvent(action: Int)
    }

    init {
        val listener = MyOnGestureListener()
        detector = MyGestureDetector(context, listener)
        centerX = AppUtils.screenWidth / 2
        initView(context)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Reacts only while the ball is shown; a null config counts as a change and resets the
        // stored orientation to portrait.
        if (FloatBallHelper.mIsShown && (newConfig == null || newConfig.orientation != orientation)) {
            orientation = newConfig?.orientation ?: Configuration.ORIENTATION_PORTRAIT
            FloatBallService.updateConfiguration(FloatBallHelper.FLOATBALL_UPDATE_FOR_CONFIGURATION)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        val action = e.action
        // The listener hears every raw action before gesture handling, including the down and the
        // final up.
        mFloatBallViewOnTouchListener.handleTouchEvent(action)
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // GestureDetector has no callback for a finger lift, so the listener's onUp is called
            // here before the detector sees the event.
            detector.onUp(e)
        }
        // In long-press drag mode the window follows the finger: the x offset is 25 dp, and the
        // status bar height is subtracted because window y starts below it.
        if (action != MotionEvent.ACTION_DOWN && isLongClick) {
            val params = layoutParams as WindowManager.LayoutParams
            params.x = e.rawX.toInt() - AppUtils.dip2px(25f)
            params.y = e.rawY.toInt() - AppUtils.statusBarHeight
            windowManager!!.updateViewLayout(this@FloatBallView, params)
        }
        return detector.onTouchEvent(e)
    }

    private fun restoreFromSleep() {
        FloatBallService.mFloatBallHelper?.dispatchUpdateFloatBallViewState(FloatBallHelper.FLOATBALL_ACTION_UPDATE_STATE,
                FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_SLEEP)
    }

    inner class MyGestureDetector(context: Context, private val listener: MyOnGestureListener): GestureDetector(context, listener) {

        init {
            // Long press must stay enabled, because onLongPress is the only way into drag-and-snap
            // mode.
            this.setIsLongpressEnabled(true)
        }

        fun onUp(e: MotionEvent) {
            listener.onUp(e)
        }
    }

    inner class MyOnGestureListener : GestureDetector.SimpleOnGestureListener() {
        private var lastX = 0
        private var lastY = 0
        private var isMove = false
        private var isDoubleTap = false
        private var isFling = false

        override fun onDown(e: MotionEvent): Boolean {
            // Position is reloaded only outside a double tap and outside drag mode, so a drag in
            // progress keeps its coordinates.
            if (!isDoubleTap) {
                isDoubleTap = false
                if (!isLongClick) {
                    positionX = SharedPreferenceUtils.getIntValue(SharedPreferenceUtils.FLOATBALL_POSITION_X_KEY, 0)
                    positionY = FloatBallHelper.getInitialParamsY()
                }
            }
            // The first touch removes the hold-to-move hint until the preference says it has been
            // shown.
            if (!SharedPreferenceUtils.getBooleanValue(SharedPreferenceUtils.HAS_SHOWN_HOLD_TO_MOVE_KEY, false)) {
                FloatBallService.mFloatBallHelper?.removeBubbleHint(FloatBallHelper.ACTION_REMOVE_BUBBLE_HINT_VIEW)
            }
            return true
        }

        fun onUp(e: MotionEvent) : Boolean {
            if (!isDoubleTap) {
                val params = layoutParams as WindowManager.LayoutParams

                // Long-press release: the ball docks at x = 0 or x = screenWidth, depending on
                // which side of centerX the finger lifted.
                if (isLongClick) {
                    // snap to the nearest screen edge and keep the ball inside the vertical bounds
                    params.x = if (e.rawX > centerX) AppUtils.screenWidth else 0
                    // With a view height of 100 and a status bar of 60, any y below 110 becomes
                    // 110; at the bottom, y is limited to screenHeight - 150.
                    if (params.y - height/2 < AppUtils.statusBarHeight) {
                        params.y = AppUtils.statusBarHeight + height/2
                    }
                    if (params.y + height*3/2 > AppUtils.screenHeight) {
                        params.y = AppUtils.screenHeight - height*3/2
                    }
                    windowManager!!.updateViewLayout(this@FloatBallView, params)
                    // The stored y is the window y minus the window height, matching how the
                    // plain-drag branch below rebuilds y from positionY.
                    SharedPreferenceUtils.saveFloatBallPosition(params.x, params.y - params.height,
                            AppUtils.screenHeight)
                } else {
                    // Plain drag release: wake the ball if asleep, restore its icons and
                    // background, and send it back to the side it rested on.
                    isMove = false
                    if (mFloatBallState == FloatBallStateHelper.FLOATBALL_STATE_SLEEP) {
                        restoreFromSleep()
                    }
                    updateFloatBallStateView()
                    updateFloatBallBg()
                    params.x = if (positionX > centerX) AppUtils.screenWidth else 0
                    params.y = positionY - params.height
                    windowManager!!.updateViewLayout(this@FloatBallView, params)

                    // The detected node is forgotten here, so the next drag starts a new lookup.
                    isNodeDetected = false
                    mDetectedNodeRect = null
                }
                // Drops a pending node lookup so it cannot fire after the finger is lifted.
                animationHandler!!.removeMessages(MSG_DETECT_RECT)
                isLongClick = false
            }
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // 修改悬浮球在窗口的位置

            val params = layoutParams as WindowManager.LayoutParams
            // distanceX is the previous x minus the current x, so a positive value means leftward
            // motion. Once a fling has been seen, scrolls that started on the left half and move
            // left, or started on the right half and move right, are ignored.
            if (e1!!.rawX.toInt() < centerX && distanceX > 0 && isFling) {
                return true
            }
            if (e1.rawX.toInt() > centerX && distanceX < 0 && isFling) {
                return true
            }
            isFling = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (img_ball!!.resources == resources.getDrawable(R.drawable.translate_detecting, null)) {
                    if (img_ball!!.background != null) {
                        updateFloatBallImgIntoMoving()
                    }
                } else updateFloatBallImgIntoMoving()
            } else {
                if (img_ball!!.resources == resources.getDrawable(R.drawable.translate_detecting)) {
                    if (img_ball!!.background != null) {
                        updateFloatBallImgIntoMoving()
                    }
                } else updateFloatBallImgIntoMoving()
            }

            params.x = if (e2.rawX-width < 0) 0 else (e2.rawX - height).toInt()
            params.y = if (e2.rawY-height < AppUtils.statusBarHeight) AppUtils.statusBarHeight
                        else (e2.rawY - height).toInt()
            isMove = true
            isLongClick = false
            windowManager!!.updateViewLayout(this@FloatBallView, params)
            // The lookup point is offset from the window's top-left corner by the two fixed
            // distances, not taken from the finger position.
            val detectX = params.x + FLOATBALL_X_MORE_DISTANCE
            val detectY = params.y + FLOATBALL_Y_MORE_DISTANCE
            // While the point stays inside the detected node's rect, or no rect was kept, the
            // current overlay stays and only the last finger position is updated.
            if (isNodeDetected) {
                if (mDetectedNodeRect == null) {
                    lastX = e2.rawX.toInt()
                    lastY = e2.rawY.toInt()
                    return true
                }
                if (ViewNodeInfoSet.containNodes(mDetectedNodeRect!!, detectX, detectY)) {
                    lastX = e2.rawX.toInt()
                    lastY = e2.rawY.toInt()
                    return true
                }
            }
            // Once the ball leaves the node, the detection is cleared and its overlay is removed
            // before a new lookup is scheduled.
            if (isNodeDetected) {
                isNodeDetected = false
                if (mDetectedNodeRect != null) {
                    mDetectedNodeRect = null
                }
                OverlayViewHelper.overlayViewHelper!!.handleOverLayView(OverlayViewHelper.MSG_ACTION_REMOVE_OVERLAY_VIEW, 0)
            }
            // Debounce: each scroll cancels the pending lookup and queues a new one 100 ms out, so
            // a lookup runs only after the ball rests that long.
            animationHandler!!.removeMessages(MSG_DETECT_RECT)
            val msg = animationHandler!!.obtainMessage(MSG_DETECT_RECT)
            msg.arg1 = detectX
            msg.arg2 = detectY
            animationHandler!!.sendMessageDelayed(msg, 100)//询问node信息
            lastX = e2.rawX.toInt()
            lastY = e2.rawY.toInt()
            return true
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            isFling = true
            // The saved x is 0 or screenWidth after docking, so x == 0 means the ball rests on the
            // left edge.
            val x = SharedPreferenceUtils.getIntValue(SharedPreferenceUtils.FLOATBALL_POSITION_X_KEY, 0)
            if (mFloatBallState == FloatBallStateHelper.FLOATBALL_STATE_SLEEP) {
                restoreFromSleep()
            } else {
                if (x == 0) {
                    // For example, on the left edge a leftward fling at velocityX = -500 sends the
                    // ball to sleep, while -150 does nothing; the right edge mirrors this with
                    // +200.
                    if (velocityX < -200 && e2.rawX < e1.rawX) {//快速往左
                        FloatBallService.mFloatBallHelper?.dispatchUpdateFloatBallViewState(
                                FloatBallHelper.FLOATBALL_ACTION_UPDATE_STATE_INTO_SLEEP, FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_SLEEP)
                    }
                } else {
                    if (velocityX > 200 && e2.rawX > e1.rawX) {//快速往右
                        FloatBallService.mFloatBallHelper?.dispatchUpdateFloatBallViewState(
                                FloatBallHelper.FLOATBALL_ACTION_UPDATE_STATE_INTO_SLEEP, FloatBallStateHelper.UPDATE_FLOATBALL_STATE_FROM_SLEEP)
                    }
                }
            }
            return true
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            // The second tap's down cancels drag mode; its up schedules the whole-screen toggle
            // after 100 ms, replacing any toggle still pending.
            if (e.action == MotionEvent.ACTION_DOWN) {
                isDoubleTap = true
                isLongClick = false
            } else if (e.action == MotionEvent.ACTION_UP) {
                isDoubleTap = false
                animationHandler!!.removeMessages(MSG_SET_TRANSLATE)
                animationHandler!!.sendEmptyMessageDelayed(MSG_SET_TRANSLATE, 100)
            }
            return true
        }

        /**
         * Runs only once the detector rules out a double tap; the click is handled by
         * FloatBallStateHelper according to the current state.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            isLongClick = false
            AppUtils.log("FloatBallView onSingleTapConfirmed mFloatBallState = " + mFloatBallState)
            FloatBallStateHelper.handleFloatBallClick(context, mFloatBallState)
            return true
        }

        override fun onLongPress(e: MotionEvent?) {
            // Ignored during a double tap. Otherwise it wakes a sleeping ball, turns on drag mode
            // and triggers the vibration through the handler.
            if (!isDoubleTap) {
                if (mFloatBallState == FloatBallStateHelper.FLOATBALL_STATE_SLEEP) {
                    restoreFromSleep()
                }
                isLongClick = true
                animationHandler!!.sendEmptyMessage(MSG_SET_VIBRATOR)
            }
            AppUtils.log("long press")
            super.onLongPress(e)
        }

    }

    private fun updateFloatBallImgIntoMoving() {
        // Clearing the background also marks the ball as moving; updateFloatBallBg puts the circle
        // back only when the background is null.
        img_ball!!.background = null
        img_ball!!.setImageResource(R.drawable.translate_detecting)
    }

    private fun showRectForTranslate(x: Int, y: Int) {
        // Only the first node in the set is acted on because the loop breaks after it. If that
        // node is an EditText, it is taken out of the set before the set is recycled.
        val infoSet = ViewNodeInfoSet.instance.getInfoSet(ViewNodeInfoSet.WALK_TREE_TYPE_FOR_PART_TRANSLATE, x, y)
        if (infoSet != null) {
            var needRemove = false//自动关联的EditText的信息删掉，
            var infoForRemove: ViewNodeInfo? = null//EditText的ViewNodeInfo
            for (node: ViewNodeInfo in infoSet) {
                needRemove = node.viewClassName == "android.widget.EditText"
                if (needRemove) {
                    infoForRemove = node
                }

                isNodeDetected = true
                // The first rect seen is kept until the ball leaves it or the drag ends; later
                // lookups do not replace it.
                if (mDetectedNodeRect == null) {
                    mDetectedNodeRect = node.rect
                }
                invokeTranslationView(node)
                break
            }
            if (needRemove && infoForRemove != null) {
                infoSet.remove(infoForRemove)
            }
            ViewNodeInfoSet.recycleNodeInfoSet(infoSet)
        }
    }

    private fun invokeTranslationView(node: ViewNodeInfo) {
        // Non-EditText nodes get a single-node overlay. EditText nodes go to a lazily created
        // EditTextTranslateHelper using the send language, and nothing is translated or logged if
        // that language is null.
        if (node.nodeInfo!!.className != "android.widget.EditText") {
            OverlayViewHelper.overlayViewHelper!!.handleOverLayView(OverlayViewHelper.MSG_ACTION_ADD_OVERLAY_VIEW_SINGLE_VIEWNODE,
                    node, 0)
            val targetLanguage = SharedPreferenceUtils.getTargetLanguage()
            if (targetLanguage != null) {
                DataAnalysisHelper.logPartTranslate(context, node.mPackageName, targetLanguage)
            }
        } else {
            if (mEditTextTranslateHelper == null) {
                mEditTextTranslateHelper = EditTextTranslateHelper()
            }
            val languageToSend = SharedPreferenceUtils.getLanguageToSend()
            if (languageToSend != null) {
                mEditTextTranslateHelper!!.handleEditTextTranslate(node, languageToSend, context)
            }
            if (languageToSend != null) {
                DataAnalysisHelper.logInputTranslate(context, node.mPackageName, languageToSend)
            }
        }
    }

    /**
     * Resets the state field without redrawing, so the icons change only on the next
     * updateFloatBallStateView call.
     */
    fun clear() {
        clearEditTextTranslateHelper()
        mFloatBallState = FloatBallStateHelper.FLOATBALL_STATE_ACTIVE;
    }

    fun clearEditTextTranslateHelper() {
        mEditTextTranslateHelper?.reset()
    }

    fun updateFloatBallState(floatBallState: Int) {
        AppUtils.log("FloatBallHelper updateFloatBallState floatBallState = "
                + floatBallState + " , oldState = " + mFloatBallState)
        // Redraws only when the state actually changes; setting the same state again is a no-op.
        if (mFloatBallState != floatBallState) {
            mFloatBallState = floatBallState
            updateFloatBallStateView()
        }
    }

    fun getFloatBallState() : Int {
        return mFloatBallState
    }

    fun updateFloatBallStateView() {
        // Every state except sleep keeps the circle background; sleep removes it below.
        if (mFloatBallState != FloatBallStateHelper.FLOATBALL_STATE_SLEEP) {
            updateFloatBallBg()
        }
        if (mFloatBallState == FloatBallStateHelper.FLOATBALL_STATE_NO_NETWORK) {
            updateBall(R.drawable.translate_icon_unable, 1.0f)
            updateStateView(R.drawable.translate_state_no_network_icon)
        } else if (mFloatBallState == FloatBallStateHelper.FLOATBALL_STATE_NO_PERMISSION) {
            updateBall(R.drawable.translate_icon_unable, 1.0f)
            updateStateView(R.drawable.translate_state_no_permission_icon)
        } else if (mFloatBallState == FloatBallStateHelper.FLOATBALL_STATE_INACTIVE) {
            if (FloatBallHelper.isAllTranslateOn) {
                updateBall(R.drawable.translate_icon_global, 1.0f)
            } else {
                // An inactive ball with whole-screen translation off is drawn at half opacity.
                updateBall(R.drawable.translate_icon_normal, 0.5f)
            }
            updateStateView(-1)
        } else if (mFloatBallState == FloatBallStateHelper.FLOATBALL_STATE_CLIPBOARD) {
            updateBall(R.drawable.translate_icon_clipboard, 1f)
            updateStateView(-1)
        } else if (mFloatBallState == FloatBallStateHelper.FLOATBALL_STATE_SLEEP) {
            img_ball!!.background = null
            // The sleep icon depends on which side of centerX the saved x lies.
            updateBall(if (SharedPreferenceUtils.getIntValue(
                            SharedPreferenceUtils.FLOATBALL_POSITION_X_KEY, 0) > centerX)
                        R.drawable.sleep_left
                    else R.drawable.sleep_right, 1f)
            updateStateView(-1)
        } else {
            if (FloatBallHelper.isAllTranslateOn) {
                updateBall(R.drawable.translate_icon_global, 1.0f)
            } else {
                updateBall(R.drawable.translate_icon_normal, 1.0f)
            }
            updateStateView(-1)
        }
    }

    private fun updateFloatBallBg() {
        if (img_ball!!.background == null) {
            img_ball!!.setBackgroundResource(R.drawable.translate_circle_bg)
        }
    }

    private fun updateBall(resourceId: Int, alpha: Float) {
        img_ball!!.setImageResource(resourceId)
        img_ball!!.alpha = alpha
    }

    private fun updateStateView(stateViewResourceId: Int) {
        // Any negative id hides the state badge; the callers pass -1 for that.
        if (stateViewResourceId > -1) {
            state_iv!!.visibility = View.VISIBLE
            state_iv!!.setImageResource(stateViewResourceId)
        } else {
            state_iv!!.visibility = View.GONE
        }
    }

    private fun initView(context: Context) {
        // Handler() binds to the looper of the constructing thread, so the view must be created on
        // a looper thread, normally the main one.
        animationHandler = AnimationHandler()
        inflate(context, R.layout.layout_ball, this)
        img_ball = findViewById<ImageView>(R.id.img_ball)
        state_iv = findViewById<ImageView>(R.id.state_iv)
        windowManager = AppUtils.windowManager
        // The gesture detector, centerX and the handler must exist before touches arrive; the
        // vibrator is used by longClickAndDrag.
        mVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        positionX = 0
        positionY = AppUtils.screenHeight / 2 - AppUtils.statusBarHeight//这里要和FloatBallHelper 的 initialParamsY一致
    }

    inner class AnimationHandler : Handler() {

        override fun handleMessage(message: Message) {
            when (message.what) {
                MSG_SET_TRANSLATE -> {
                    val packageName = ViewNodeInfoSet.instance.getCurrentPackageName()
                    // Holds the toggled value, not the current one. When turning on for a package
                    // that AppUtils says needs no translation, the toggle is dropped and nothing
                    // changes.
                    val isAllTranslateOn = !FloatBallHelper.isAllTranslateOn
                    if (isAllTranslateOn && AppUtils.notNeedTranslate(packageName)) {
                        return
                    }
                    // The package name is stored only when turning on; turning off passes an empty
                    // string.
                    FloatBallHelper.updateAllTranslateOnValue(isAllTranslateOn, if (isAllTranslateOn) packageName else "")

                    if (isAllTranslateOn) {
                        val targetLanguage = SharedPreferenceUtils.getTargetLanguage()
                        if (targetLanguage != null) {
                            DataAnalysisHelper.logWholeTranslate(context,packageName, targetLanguage)
                        }
                        OverlayViewHelper.overlayViewHelper!!.handleOverLayView(OverlayViewHelper.MSG_ACTION_ADD_OVERLAY_VIEW, 0)
                    } else {
                        OverlayViewHelper.overlayViewHelper!!.handleOverLayView(OverlayViewHelper.MSG_ACTION_REMOVE_OVERLAY_VIEW, 0)
                    }
                }
                // The vibration runs as a runnable posted to the view's queue, not inside the
                // handler.
                MSG_SET_VIBRATOR -> this@FloatBallView.post(longClickAndDrag)
                MSG_DETECT_RECT//询问node信息
                -> this@FloatBallView.showRectForTranslate(message.arg1, message.arg2)
            }
            super.handleMessage(message)
        }
    }
}
