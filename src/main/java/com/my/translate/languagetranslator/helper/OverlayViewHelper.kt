/*
 * Draws floating windows over other apps' screens through the WindowManager: translation overlays
 * for text nodes, a spinner, a status placeholder and an edit-text overlay. Callers post an action
 * code, with an optional payload, through handleOverLayView, and the handler runs the matching
 * companion function with the application context. All drawing state is shared in the companion:
 * mCurrentActiveViews holds the windows added by addView and addEditTextOverlay so
 * removeOverLayView can take them off, and removed OverLayViews go to a bounded scrap pool that
 * addView draws from before building new ones. drawOverLayView and drawView first clear the
 * previous windows, so each of them replaces the old set.
 */
package com.my.translate.languagetranslator.helper

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.my.translate.languagetranslator.AppUtils
import com.my.translate.languagetranslator.MainActivity
import com.my.translate.languagetranslator.TranslateApp
import com.my.translate.languagetranslator.data.ViewNodeInfo
import com.my.translate.languagetranslator.data.ViewNodeInfoSet
import com.my.translate.languagetranslator.floatball.FloatBallHelper
import com.my.translate.languagetranslator.view.LoadingView
import com.my.translate.languagetranslator.view.LoadingViewTraslated
import com.my.translate.languagetranslator.view.OverLayEditText
import com.my.translate.languagetranslator.view.OverLayView

/**
 * Instances only own the message queue; every view and list lives in the companion, so all
 * instances share it.
 */
class OverlayViewHelper {

    // Dispatches overlay actions posted through handleOverLayView
    private val mHandler = object : Handler() {
        // Handler() with no Looper argument binds to the Looper of the thread that builds the
        // instance, so every action runs on that thread, one at a time, in posting order.
        override fun handleMessage(msg: Message) {
            val action = msg.what
            if (action == MSG_ACTION_ADD_OVERLAY_VIEW) {
                AppUtils.log("MSG_ACTION_ADD_OVERLAY_VIEW+")
                drawOverLayView(TranslateApp.application)
            } else if (action == MSG_ACTION_REMOVE_OVERLAY_VIEW) {
                AppUtils.log("MSG_ACTION_REMOVE_OVERLAY_VIEW-1222")
                removeOverLayView()
            } else if (action == MSG_ACTION_ADD_OVERLAY_VIEW_SINGLE_VIEWNODE) {
                // The payload must be a ViewNodeInfo; any other type throws ClassCastException
                // here.
                val nodeInfo = msg.obj as ViewNodeInfo
                drawView(nodeInfo, TranslateApp.application)
            } else if (action == MSG_ACTION_ADD_OVERLAY_FOR_EDITTEXT) {
                // The payload must be a Rect for this action.
                val rect = msg.obj as Rect
                addEditTextOverlay(rect, TranslateApp.application)
            } else if (action == MSG_ACTION_STOP_LOADING) {
                stopLoading()
            } else if (action == MSG_ACTION_START_LOADING) {
                addLoadingView(TranslateApp.application, msg.obj as ViewNodeInfo)
            } else if (action == MSG_ACTION_REMOVE_LOADING) {
                removeLoading()
            }
        }
    }


    /**
     * removeMessages drops any pending message with the same code first, so repeated calls
     * collapse into one and the delay restarts. Example: two calls with 500 ms made 300 ms apart
     * run the action once, about 800 ms after the first call.
     */
    fun handleOverLayView(action: Int, delayTime: Long) {
        mHandler.removeMessages(action)
        val msg = mHandler.obtainMessage(action)
        msg.obj = null
        mHandler.sendMessageDelayed(msg, delayTime)
    }

    /**
     * Same collapsing as above; a pending message's payload is discarded along with it, so only
     * the newest obj is used.
     */
    fun handleOverLayView(action: Int, obj: Any, delayTime: Long) {
        mHandler.removeMessages(action)

        val msg = mHandler.obtainMessage(action)
        msg.obj = obj
        mHandler.sendMessageDelayed(msg, delayTime)
    }

    companion object {
        /**
         * Volatile together with the double check in the getter makes sure only one instance is
         * built when several threads read overlayViewHelper.
         */
        @Volatile
        private var singleton: OverlayViewHelper? = null
        /**
         * Set by drawOverLayView; reading it before that first call throws
         * UninitializedPropertyAccessException.
         */
        lateinit var my_con:Context
        var text: String? = null
        /**
         * Once the first read has built the instance, this getter does not return null, despite
         * the nullable type.
         */
        val overlayViewHelper: OverlayViewHelper?
            get() {
                if (singleton == null) {
                    synchronized(OverlayViewHelper::class.java) {
                        if (singleton == null) {
                            singleton = OverlayViewHelper()
                        }
                    }
                }
                return singleton
            }

        /**
         * The single spinner window. It is reused across calls and is not tracked in
         * mCurrentActiveViews.
         */
        private var mLoadingView: LoadingView? = null
        /**
         * The single status placeholder, built on first use by addTranslatedLoadingView.
         */
        private var mTranslatedLoadingView: LoadingViewTraslated? = null
        /**
         * Action codes used as Message.what; each code is distinct, so removeMessages in
         * handleOverLayView cancels only that action.
         */
        val MSG_ACTION_ADD_OVERLAY_VIEW = 680
        val MSG_ACTION_REMOVE_OVERLAY_VIEW = 682
        val MSG_ACTION_ADD_OVERLAY_VIEW_SINGLE_VIEWNODE = 679
        val MSG_ACTION_ADD_OVERLAY_FOR_EDITTEXT = 681

        val MSG_ACTION_STOP_LOADING = 683
        val MSG_ACTION_START_LOADING = 684
        val MSG_ACTION_REMOVE_LOADING = 685
        val WHOLE_TRANSLATE_MAX_VIEWS_COUNT = 25
        /**
         * Collects the placeholders returned by addTranslatedLoadingView. It is cleared before
         * each whole-screen or single-node draw.
         */
        val viewList = ArrayList<LoadingViewTraslated>()

        private val mCurrentActiveViews = ArrayList<View>()
        private val LIMIT_SCRAPVIEW_SIZE = 20

        /**
         * Pool of detached OverLayViews for reuse. The 20 passed here is only the initial
         * capacity; addScrapView enforces the bound.
         */
        private val mScrapViews = ArrayList<OverLayView>(LIMIT_SCRAPVIEW_SIZE)

        internal fun drawOverLayView(context: Context) {

            // Removal runs before the switch check, so turning whole-screen translation off still
            // clears the old overlays on the next call.
            removeOverLayView()
            my_con = context
            if (!FloatBallHelper.isAllTranslateOn) {
                return
            }

            try {
                var i = 0

                val infoSet = ViewNodeInfoSet.instance.getInfoSet(ViewNodeInfoSet.WALK_TREE_TYPE_FOR_WHOLE_TRANSLATE, -1, -1)
                if (infoSet != null) {
                    // Counting example: i rises after each addView and the loop breaks once i
                    // exceeds 25. For 40 nodes, views are added for the first 26 nodes.
                    if (infoSet.size > WHOLE_TRANSLATE_MAX_VIEWS_COUNT) {
                        i = 0

                        viewList.clear()
                        for (viewNodeInfo in infoSet) {

                            addView(viewNodeInfo,context)
                            i++
                            if (i > WHOLE_TRANSLATE_MAX_VIEWS_COUNT) {
                                break
                            }
                        }
                    } else {

                        viewList.clear()
                        for (viewNodeInfo in infoSet) {
                            addView(viewNodeInfo,context)
                        }
                    }
                    // The set goes back to the pool only on a normal exit. An exception jumps to
                    // the catch and skips this call.
                    ViewNodeInfoSet.recycleNodeInfoSet(infoSet)
                }
            } catch (e: Exception) {
                // Exceptions are logged and swallowed. Views added before the failure stay in
                // mCurrentActiveViews, so the next removeOverLayView still takes them down.
                Log.w("translateApp", "OverlayViewHelper drawOverLayView exception", e)
            }

        }

        fun removeOverLayView() {
            // The spinner is only hidden, not removed, because it is never listed in
            // mCurrentActiveViews.
            stopLoading()


            for (view in mCurrentActiveViews) {
                // Placeholders and edit-text overlays are only removed. OverLayViews are also
                // reset and pooled for the next addView.
                AppUtils.windowManager.removeViewImmediate(view)
                if (view is OverLayView) {
                    view.reset()
                    addScrapView(view)
                }
            }
            // The list is cleared after the loop rather than during it, so iterating does not
            // throw ConcurrentModificationException.
            mCurrentActiveViews.clear()
        }

        /**
         * Draws a single node and replaces anything shown before. Unlike drawOverLayView, it does
         * not check FloatBallHelper.isAllTranslateOn.
         */
        internal fun drawView(nodeInfo: ViewNodeInfo, context: Context) {
            removeOverLayView()
            try {

                viewList.clear()
                addView(nodeInfo,context)
            }catch (e: Exception) {
                Log.w("translateApp", "OverlayViewHelper drawView exception", e)
            }
        }

        // Reuses a scrapped overlay view when available, otherwise shows a status placeholder over the node
        private fun addView(nodeInfo:ViewNodeInfo, context: Context) {
                var params: WindowManager.LayoutParams? = null
                // A pooled view skips the network check and the placeholder, and starts
                // translating right away with the node's data.
                var overLayView: OverLayView? = retrieveFromScrap()
                if (overLayView != null) {
                    overLayView.initData(nodeInfo.text, nodeInfo.rect, nodeInfo.mPackageName)
                    // A pooled view keeps the params from its last attachment, so they are reused
                    // and only x and y are changed below.
                    if (overLayView.layoutParams is WindowManager.LayoutParams) {
                        params = overLayView.layoutParams as WindowManager.LayoutParams
                    }

                    overLayView.startTranslate()
                    Log.d("OverlayViewHelper", "add view from scrap")


                } else {
                    // The online check only changes the message in MainActivity.my_trasnlated.
                    // addTranslatedLoadingView reads it when it builds a new LoadingViewTraslated, so it
                    // must be set before the call.
                    if(!isOnline(context))
                    {
                        MainActivity.my_trasnlated = "No network"
                        // mPackageName!! throws NullPointerException for a node without a package;
                        // the try in the calling draw function catches it.
                        viewList.add(addTranslatedLoadingView(context, nodeInfo,nodeInfo.mPackageName!!))
                    }
                    else
                    {
                        MainActivity.my_trasnlated = "Please Wait"

                        viewList.add(addTranslatedLoadingView(context, nodeInfo,nodeInfo.mPackageName!!))
                        // Online, the node gets two windows at the same rect: the placeholder
                        // added above and this new OverLayView added below.
                        overLayView = OverLayView(
                            context, nodeInfo.rect,
                            nodeInfo.text, nodeInfo.mPackageName
                        )
                    }
                    // addTranslatedLoadingView has just set mTranslatedLoadingView, so it is non-null here.
                    // Tracking it lets removeOverLayView take it off the window.
                    mCurrentActiveViews.add(mTranslatedLoadingView!!)
                    // Hides the spinner, if there is one, once the placeholder is in place.
                    stopLoading()
                }
                if (params == null) {
                    params = createOverlayViewLayoutParams()
                }
                // Gravity is START or TOP, so x and y are the node's top-left corner measured from
                // the screen edge. A null rect throws here.
                params.x = nodeInfo.rect!!.left
                params.y = nodeInfo.rect!!.top

                // Null only offline with no pooled view; the placeholder then shows the message.
                if (overLayView != null) {
                    AppUtils.addView(overLayView, params)
                    mCurrentActiveViews.add(overLayView)
                }
            }


        /**
         * Returns true only when an active network reports connected; with no active network the
         * result is false.
         */
        private fun isOnline(context : Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }

        /**
         * Centres a 64-pixel square spinner on the node. Example: a rect centred at (300, 500)
         * gives x = 268 and y = 468.
         */
        internal fun addLoadingView(context: Context, nodeInfo: ViewNodeInfo) {
            val loadingView = mLoadingView ?: LoadingView(context)
            var params: WindowManager.LayoutParams? = null
            if (loadingView.layoutParams is WindowManager.LayoutParams) {
                params = loadingView.layoutParams as WindowManager.LayoutParams
            }
            if (params == null) {
                params = createOverlayViewLayoutParams()
            }
            val loadingViewSize = 64
            params.width = loadingViewSize
            params.height = loadingViewSize
            params.x = nodeInfo.rect!!.centerX() - loadingViewSize / 2
            params.y = nodeInfo.rect!!.centerY() - loadingViewSize / 2

            // On the first use the spinner window is added. Later calls go through the branch
            // below, which checks whether its animation has ended.
            if (mLoadingView == null) {
                mLoadingView = loadingView
                AppUtils.windowManager.addView(loadingView, params)
            } else {
                // A view with no animation counts as ended. The old spinner is then removed and a
                // fresh one is added with the new params.
                val isAnimationEnded = loadingView.animation?.hasEnded() ?: true
                if (isAnimationEnded) {
                    removeLoading()
                    AppUtils.log("loading animation has ended")
                    mLoadingView = LoadingView(context)
                    AppUtils.windowManager.addView(mLoadingView!!, params)
                } else {
                    // A still-running spinner is made visible, moved with updateViewLayout and
                    // restarted, with no new window.
                    loadingView.visibility = View.VISIBLE
                    AppUtils.windowManager.updateViewLayout(loadingView, params)
                    loadingView.startAnimation()
                }
            }
        }
        /**
         * Sizes the placeholder to exactly cover the node and reads MainActivity.my_trasnlated
         * only when it builds a new view. Example: rect (10, 20, 110, 70) gives width 100, height
         * 50, x 10 and y 20.
         */
        private fun addTranslatedLoadingView(context: Context, nodeInfo: ViewNodeInfo,packageName:String): LoadingViewTraslated {
                val loadingView = mTranslatedLoadingView ?: LoadingViewTraslated(context,MainActivity.my_trasnlated!!,packageName,nodeInfo.rect!!,this,nodeInfo.text!!)
                var params: WindowManager.LayoutParams? = null
                if (loadingView.layoutParams is WindowManager.LayoutParams) {
                    params = loadingView.layoutParams as WindowManager.LayoutParams
                }
                if (params == null) {
                    params = createOverlayViewLayoutParams()
                }

                params.width = nodeInfo.rect!!.width()
                params.height = nodeInfo.rect!!.height()
                params.x = nodeInfo.rect!!.left
                params.y = nodeInfo.rect!!.top

                // This sets the window type again here, which replaces the type chosen in
                // createOverlayViewLayoutParams.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    params.type = WindowManager.LayoutParams.TYPE_PHONE
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                }
                // TRANSLUCENT replaces the RGBA_8888 format from createOverlayViewLayoutParams for
                // this window.
                params.format = PixelFormat.TRANSLUCENT

                // On the first use the placeholder is attached and kept as mTranslatedLoadingView.
                if (mTranslatedLoadingView == null) {
                    mTranslatedLoadingView = loadingView
                    AppUtils.windowManager.addView(loadingView, params)
                    return loadingView
                } else {
                    val isAnimationEnded = loadingView.animation?.hasEnded() ?: true
                    // With an ended or absent animation, a new placeholder is built with the
                    // current message, attached and stored in mTranslatedLoadingView.
                    if (isAnimationEnded) {
                        removeLoading()
                        AppUtils.log("loading animation has ended")
                        mTranslatedLoadingView = LoadingViewTraslated(context,MainActivity.my_trasnlated!!,packageName,nodeInfo.rect!!,this,nodeInfo.text!!)
                        AppUtils.windowManager.addView(mTranslatedLoadingView!!, params)
                        return mTranslatedLoadingView!!
                    } else {

                        // A placeholder that is still animating is reused: it is shown again and
                        // moved and resized to the new node.
                        loadingView.visibility = View.VISIBLE
                        AppUtils.windowManager.updateViewLayout(loadingView, params)
                        return loadingView
                    }
                }
            }

        /**
         * Keeps the window attached so addLoadingView can bring it back with updateViewLayout.
         */
        internal fun stopLoading() {
            val loadingView = mLoadingView
            if (loadingView != null) {
                loadingView.stopAnimation()
                loadingView.visibility = View.INVISIBLE
            }
        }

        /**
         * Detaches the spinner and clears the field, so the next addLoadingView adds a new window.
         */
        internal fun removeLoading() {
            if (mLoadingView != null) {
                AppUtils.windowManager.removeViewImmediate(mLoadingView!!)
                mLoadingView = null
            }
        }

        /**
         * A new edit-text overlay is built each time and never pooled. Nothing is cleared first,
         * so it stacks on any overlays already shown until removeOverLayView.
         */
        internal fun addEditTextOverlay(rect: Rect, context: Context) {
            val editTextView = OverLayEditText(context, rect)
            val params = createOverlayViewLayoutParams()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE
            } else {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            }
            params.x = rect.left
            params.y = rect.top
            AppUtils.addView(editTextView, params)
            mCurrentActiveViews.add(editTextView)
        }

        private fun createOverlayViewLayoutParams(): WindowManager.LayoutParams {
            val params = WindowManager.LayoutParams()
            // Apps may not add system-overlay windows from API 26; they use the application overlay.
            params.type = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY
                    else WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            // Not focusable, so key input stays with the app underneath. Not touch-modal, so
            // touches outside the window pass to windows behind it. Layout in screen, so x and y
            // use full-screen coordinates.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            params.gravity = Gravity.START or Gravity.TOP
            params.format = PixelFormat.RGBA_8888
            return params
        }

        /**
         * Takes the last pooled view, so removal from the end of the list needs no shifting.
         */
        private fun retrieveFromScrap(): OverLayView? {
            val size = mScrapViews.size
            if (size > 0) {
                return mScrapViews.removeAt(size - 1)
            }
            return null
        }

        private fun addScrapView(scrap: OverLayView) {
            // Adds while the pool holds at most 20, so it can reach 21 views; further scraps are
            // left for garbage collection.
            if (mScrapViews.size <= LIMIT_SCRAPVIEW_SIZE) {
                mScrapViews.add(scrap)
            }
        }
    }


}
