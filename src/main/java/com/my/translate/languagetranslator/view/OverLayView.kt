/*
 * Draws a rounded box over a screen rectangle and fills it with a machine translation of the text
 * found there. Construction stores the text, rectangle and package, builds the paints, then starts
 * an HTTP request when the device is online. The response is parsed in callApi and passed to
 * getTranslateCallBack, which updates matching loading views, caches the pair, swaps text for the
 * translation and sets hasTranslated. onDraw reads hasTranslated to choose between a tinted
 * placeholder, a no-result message and the wrapped translation shrunk to fit. Calling reset and
 * then initData prepares an instance for reuse.
 */
package com.my.translate.languagetranslator.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Uri
import android.preference.PreferenceManager
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.my.translate.languagetranslator.AppUtils
import com.my.translate.languagetranslator.R
import com.my.translate.languagetranslator.SharedPreferenceUtils
import com.my.translate.languagetranslator.callback.YTranslatorCallBack
import com.my.translate.languagetranslator.helper.CacheHelper
import com.my.translate.languagetranslator.helper.OverlayViewHelper
import com.my.translate.languagetranslator.translation.LanguageY
import com.my.translate.languagetranslator.utils
import cz.msebera.android.httpclient.Header
import org.json.JSONArray

internal class OverLayView(context: Context, private var rect: Rect?,
                           private var text: String?, private var packageName: String?) : TextView(context), YTranslatorCallBack {

    /**
     * Every constructor overwrites these, so they hold the most recently created view and its
     * context; isOnline and callApi read lastContext rather than this view's own context.
     */
    companion object {
        lateinit var lastContext: Context
        lateinit var lastView: OverLayView
    }
    /**
     * Only the last toast is kept, so a new message can cancel the previous one.
     */
    private var mThongBao: Toast? = null

    private var linePaint: Paint? = null
    private var translatingPaint: Paint? = null
    /**
     * Corner radius of every box drawn: 4dp converted to pixels.
     */
    private val round = AppUtils.dip2px(4f).toFloat()

    private var resultPaint: Paint?=null
    private var language: String? = null

    private var textPaint: TextPaint? = null
    /**
     * False while a request is pending; onDraw uses it to choose between the placeholder and the
     * result or no-result drawing.
     */
    private var hasTranslated: Boolean = false
    /**
     * The TextView text size is captured once, so reset can undo the shrinking that onDraw and
     * drawFixedText leave on textPaint.
     */
    private var mDefaultTextSize: Float = 0f

    fun getOverlayText(): String? {
        return text
    }

    /**
     * Only changes the field read by onDraw and the cache; the TextView's own text is untouched
     * and no redraw is requested.
     */
    fun setText(text: String?) {
        this.text = text
    }

    /**
     * The paints are built before the request starts because onDraw and reset dereference them
     * with !!.
     */
    init {
        lastContext = context
        hasTranslated = false
        lastView = this

        createResultPaint()
        createTranslatingPaint()
        createLinePaint()
        createTextPaint()

        mDefaultTextSize = textSize
        if (text != null) {
            Log.e("OverLayView", text)
        }
        initData(text, rect, packageName)
        startTranslate()

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
         if (!hasTranslated) {

            if (translatingPaint != null)
                canvas.drawRoundRect(rect!!.left.toFloat(), rect!!.top.toFloat(), rect!!.right.toFloat(), rect!!.bottom.toFloat(), round, round, translatingPaint!!)

            if (linePaint != null) //加线条
                canvas.drawRoundRect(rect!!.left.toFloat(), rect!!.top.toFloat(), rect!!.right.toFloat(), rect!!.bottom.toFloat(), round, round, linePaint!!)

        } else {

            // Each draw after a result asks the helper to stop its loading indicator.
            OverlayViewHelper.overlayViewHelper?.handleOverLayView(OverlayViewHelper.MSG_ACTION_STOP_LOADING, 0)
            // Null or empty text, including the empty source that translate short-circuits, shows
            // the no-result message instead of a layout.
            if (TextUtils.isEmpty(text)) {
                // These colour changes stay on the shared paints until reset restores them.
                translatingPaint!!.setColor(AppUtils.getColor(resources, R.color.item_no_result_bg_color))
                canvas.drawRoundRect(rect!!.left.toFloat(), rect!!.top.toFloat(), rect!!.right.toFloat(), rect!!.bottom.toFloat(), round, round, translatingPaint!!)
                linePaint!!.setColor(AppUtils.getColor(resources, R.color.item_line_color))
                canvas.drawRoundRect(rect!!.left.toFloat(), rect!!.top.toFloat(), rect!!.right.toFloat(), rect!!.bottom.toFloat(), round, round, linePaint!!)
                textPaint!!.setColor(AppUtils.getColor(resources, R.color.item_no_result_text_color))
                drawFixedText(resources.getString(R.string.translate_no_result), rect, textPaint!!, canvas)
                textPaint!!.setColor(AppUtils.getColor(resources, R.color.item_font_color))
            } else {
                if (resultPaint != null)
                    canvas.drawRoundRect(rect!!.left.toFloat(), rect!!.top.toFloat(), rect!!.right.toFloat(), rect!!.bottom.toFloat(), round, round, resultPaint!!)
                if (linePaint != null)
                    canvas.drawRoundRect(rect!!.left.toFloat(), rect!!.top.toFloat(), rect!!.right.toFloat(), rect!!.bottom.toFloat(), round, round, linePaint!!)

                var layout: StaticLayout? = createStaticLayout()

                // The size drops one pixel per pass. For example, if text at 40px wraps to 130px
                // in a 100px-high box, the layout is rebuilt at 39, 38 and so on until its height
                // is 100 or less. The smaller size persists into later draws.
                while (layout!!.height > rect!!.height()) {
                    textPaint!!.textSize = textPaint!!.textSize - 1
                    layout = createStaticLayout()
                }

                canvas.save()
                // The layout is drawn from the box's top-left corner plus the view padding,
                // wrapping at the rect width.
                canvas.translate((rect!!.left + paddingLeft).toFloat(), (rect!!.top + paddingTop).toFloat())
                layout.draw(canvas)
                canvas.restore()
            }
        }
    }


    private fun drawFixedText(text: String, rect: Rect?, paint: Paint, canvas: Canvas) {
        paint.style = Paint.Style.FILL
        paint.color = AppUtils.getColor(resources, R.color.item_translate_source_language_color)

        // Shrinks one pixel at a time until the single line fits the box width; the reduced size
        // remains on the paint until reset.
        var textSize = paint.textSize
        var width = paint.measureText(text)
        while (width > rect!!.width()) {
            paint.textSize = --textSize
            width = paint.measureText(text)
        }

        val textClip = Rect()
        paint.getTextBounds(text, 0, text.length, textClip)
        // The baseline is shifted so the glyph bounds sit centred. With bounds top -30 and bottom
        // 6, the integer half-sum is -12, so the baseline lands 12px below centerY.
        canvas.drawText(
                text, (rect.centerX() - width / 2), (rect.centerY() - (textClip.top + textClip.bottom) / 2).toFloat(), paint)
    }
    fun translate(source: String?) {
        hasTranslated = false
        // Empty or digits-only input is not sent. The view is marked translated at once, so onDraw
        // shows the no-result box for empty text and draws the digits themselves otherwise.
        if (TextUtils.isEmpty(source) || TextUtils.isDigitsOnly(source)) {
            hasTranslated = true
            return
        }
        // 从缓存中读取
        CacheHelper.get(source!!)

        // The request is built from the text field, not from source, and its result returns
        // through getTranslateCallBack.
        LanguageDetect(text)

        // When already attached, the current text is shown as the result straight away and the
        // translation replaces it later. During construction the view cannot yet be attached, so
        // this step does not run from init.
        if (isAttachedToWindow) {

            this.text = text
            hasTranslated = true
            postInvalidate()
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Clears state for reuse. rect becomes null, so initData must supply a rect before the next
     * draw, because onDraw dereferences it with !!.
     */
    fun reset() {
        text = null
        rect = null
        packageName = null
        language = null
        hasTranslated = false
        translatingPaint!!.setColor(AppUtils.getColor(resources, R.color.item_translating_color))
        // 153 of 255 is the same 60% alpha set in createTranslatingPaint.
        translatingPaint!!.alpha = 153

        resultPaint!!.alpha = 250
        linePaint!!.setColor(AppUtils.getColor(resources, R.color.item_rect_color))
        textPaint!!.textSize = mDefaultTextSize
    }


    fun initData(text: String?, rect: Rect?, packageName: String?) {
        this.text = text
        this.rect = rect
        this.packageName = packageName
        // The target language stored here is separate from the preferences that callApi reads for
        // the request's languages.
        this.language = SharedPreferenceUtils.getTargetLanguage()
    }

    fun startTranslate() {

        AppUtils.log("startTranslate: $text")
        if (isOnline) {
            translate(text)
        }else{
            showToast("network not avilable",Toast.LENGTH_LONG)
        }

    }
    internal fun LanguageDetect(textToBeTranslated: String?) {
        translateWithText(textToBeTranslated, "en")

    }
    private fun translateWithText(text: String?, s: String) {
        if (isOnline) {

                callApi()


        } else {

            showToast("No Internet Access, Please Try Again!",Toast.LENGTH_LONG)
        }
    }
    fun callApi() {

        val prefs = PreferenceManager.getDefaultSharedPreferences(lastContext)
        val client = AsyncHttpClient()
        // Source and target codes come from the BallLangInCode and BallLangOutCode preferences,
        // defaulting to en, and are mapped through LanguageY.fromString. The current text field is
        // URL-encoded as q.
        client.get(utils.translateBaseUrl + "translate_a/single?client=gtx&sl="
                + prefs.getString("BallLangInCode", "en")?.let { LanguageY.fromString(it) }
                + "&tl=" + prefs.getString("BallLangOutCode", "en")?.let { LanguageY.fromString(it) } + "&dt=t&q=" + Uri.encode(text),
                object : JsonHttpResponseHandler() {
                    // Failures only reach the superclass, so the view stays in its translating
                    // state.
                    override fun onFailure(statusCode: Int, headers: Array<Header>, throwable: Throwable, response: JSONArray) {
                        super.onFailure(statusCode, headers, throwable, response)
                    }

                    override fun onSuccess(statusCode: Int, headers: Array<Header>, response: JSONArray) {
                        super.onSuccess(statusCode, headers, response)
                        try {

                            // Takes element [0][0][0] of the JSON array as the translation and
                            // stores it in the shared utils.str.
                            utils.str = response.optJSONArray(0).optJSONArray(0).getString(0)
                            Log.e("str", utils.str)
                            // The current overlay text is passed as the source so the callback can
                            // find loading views showing the same original.
                            getTranslateCallBack(utils.str,"TEXT",""+ getOverlayText())

                        } catch (e: Exception) {

                            // A missing array or element ends up here, leaving the view
                            // untranslated.
                            e.printStackTrace()
                        }

                    }

                    override fun onSuccess(statusCode: Int, headers: Array<Header>, str: String) {
                        super.onSuccess(statusCode, headers, str)
                    }

                })

    }
    /**
     * Reads lastContext; true only when an active network reports that it is connected.
     */
    val isOnline: Boolean
        get() {

            val cm = lastContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            return netInfo != null && netInfo.isConnected
        }
    internal fun showToast(text: String, length: Int) {


        // Cancelling first keeps at most one toast from this view on screen; an empty message only
        // cancels.
        if (mThongBao != null)
            mThongBao!!.cancel()
        if (text.equals("", ignoreCase = true)) {
            mThongBao!!.cancel()
            return
        }
        mThongBao = Toast.makeText(context, text, length)
        mThongBao!!.show()

    }
    /**
     * A null response is ignored. For the type TEXT, compared case-insensitively, it updates
     * loading views, fills the cache and redraws this view.
     */
    override fun getTranslateCallBack(response: String?, type: String, sourceText: String) {

        if (response != null) {
            if (type.equals("TEXT", ignoreCase = true)) {
                for(loadingView:LoadingViewTraslated in OverlayViewHelper.viewList){
                    Log.d("OverLayView",loadingView.originalText)
                    // Every loading view whose original equals sourceText gets the translation,
                    // not only the one tied to this overlay.
                    if(loadingView.originalText==sourceText)
                    loadingView.textset(response)
                }
                Log.d("OverLayView", "" + response + "=" + sourceText)

                // Caching happens before text is replaced, so the key is the original text; an
                // entry that already exists is left unchanged.
                if (text != null&&CacheHelper.get(text!!) == null) {
                    CacheHelper.put(text!!, response)

                }
                // If the view has been detached in the meantime, its text and state stay as they
                // were.
                if (isAttachedToWindow) {
                    text = response
                    hasTranslated = true
                    postInvalidate()
                }
            } else if (!type.equals("CAMERA", ignoreCase = true)
                    && !type.equals("SPEECH", ignoreCase = true)) {
                showToast("The specified translation is not supported", Toast.LENGTH_LONG)
            }
        }
    }
    private fun createResultPaint() {
        resultPaint = Paint()
        resultPaint!!.setColor(AppUtils.getColor(resources, R.color.white))
        resultPaint!!.alpha = 250
        resultPaint!!.setTextAlign(Paint.Align.LEFT)
    }

    private fun createTranslatingPaint() {
        translatingPaint = Paint()
        translatingPaint!!.setColor(AppUtils.getColor(resources, R.color.item_translating_color))
        translatingPaint!!.setAlpha(153)//60%
        translatingPaint!!.setStyle(Paint.Style.FILL)
    }

    private fun createLinePaint() {
        linePaint = Paint()
        linePaint!!.setColor(AppUtils.getColor(resources, R.color.item_rect_color))
        linePaint!!.setAntiAlias(true)
        linePaint!!.setStyle(Paint.Style.STROKE)
        linePaint!!.setStrokeWidth(1f)
    }

    private fun createTextPaint() {
        textPaint = TextPaint()
        textPaint!!.setStyle(Paint.Style.FILL)
        textPaint!!.textSize = textSize
        textPaint!!.isAntiAlias = true

        textPaint!!.setColor(AppUtils.getColor(resources, R.color.item_font_color))
    }

    private fun createStaticLayout(): StaticLayout {
        val layout: StaticLayout
        // AppUtils.isAndroidL selects the constructor form; otherwise the builder is used with
        // high-quality breaking and an ellipsis at the end. Both forms wrap to the full rect
        // width.
        if (AppUtils.isAndroidL) {
            layout = StaticLayout(text, textPaint, rect!!.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, true)

        } else {

           layout=StaticLayout.Builder.obtain(text!!, 0, text!!.length, textPaint!!, rect!!.width())
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                    .setEllipsize(TextUtils.TruncateAt.END).build()
        }
        return layout
    }
}
