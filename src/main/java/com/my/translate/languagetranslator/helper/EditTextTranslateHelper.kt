/*
 * Translates the text of an on-screen edit field, reached through accessibility, and writes the
 * result back into that field. handleEditTextTranslate checks whether the field holds new source
 * text or the translation it last wrote. For new text it shows an overlay with a loading state,
 * saves the node and the trimmed source, and starts an asynchronous translation. For its own last
 * translation it writes the saved source back, recycles the node and clears its state, so a second
 * trigger on the same window restores the original. The result comes back through
 * getTranslateCallBack, which writes it into pendingNodeInfo and records it for that check.
 */
package com.my.translate.languagetranslator.helper

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Toast

import com.my.translate.languagetranslator.AppUtils
import com.my.translate.languagetranslator.callback.YTranslatorCallBack
import com.my.translate.languagetranslator.data.ViewNodeInfo
import com.my.translate.languagetranslator.data.ViewNodeInfoSet
import com.my.translate.languagetranslator.mic.micTranslator
import com.my.translate.languagetranslator.translation.LanguageY

/**
 * Handles EditText translation
 */
class EditTextTranslateHelper : YTranslatorCallBack {
    /**
     * Window id of the field last sent for translation; reset() puts it back to -2.
     */
    private var mLastId = -2
    /**
     * Set only by getTranslateCallBack. Together with mLastId, it tells a repeat trigger apart
     * from new text.
     */
    private var mLastTranslation: String? = null
    private var lastSource: String? = null
    private var mThongBao: Toast? = null
    lateinit var pendingNodeInfo: ViewNodeInfo
    lateinit var context:Context

    fun handleEditTextTranslate(nodeInfo: ViewNodeInfo, language: String, context:Context) {
        this.context = context
        AppUtils.log("EditTextTranslateHelper handleEditTextTranslate id = " + nodeInfo.windowId
                + " mLastTranslation = " + mLastTranslation)
        val sourceText = nodeInfo.text
        // Example: window 5 shows "Hola", which this helper last wrote there, so this is false and
        // the else branch restores the source.
        if (isSourceToTranslate(nodeInfo.windowId, sourceText)) {
            OverlayViewHelper.overlayViewHelper?.handleOverLayView(OverlayViewHelper.MSG_ACTION_ADD_OVERLAY_FOR_EDITTEXT, nodeInfo.rect as Any, 0)
            OverlayViewHelper.overlayViewHelper?.handleOverLayView(OverlayViewHelper.MSG_ACTION_START_LOADING, nodeInfo, 0)
            mLastId = nodeInfo.windowId
            // A null field text throws here, because of the `!!`.
            sourceText!!.let {
                lastSource = it.trim()
                pendingNodeInfo = nodeInfo

                startTranslate(lastSource as String)
            }
        } else {
            // If no source was saved, nothing is written back, but the node is still recycled and
            // the state cleared.
            lastSource?.let { performSetTextAction(nodeInfo.nodeInfo, it) }
            ViewNodeInfoSet.recycleNodeInfo(nodeInfo)
            reset()
        }
    }

    fun startTranslate(source: String) {
        this.LanguageDetect(source)
    }



    /**
     * The source language code is always "en", whatever the text is.
     */
    internal fun LanguageDetect(textToBeTranslated: String) {
        translateWithText(textToBeTranslated, "en")
    }

  private fun translateWithText(text: String, sourceCode: String) {
    if (this.isOnline()) {
        var targetCode: String?
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context)
        // If the source equals the BallLangOutCode preference, the target is BallLangInCode;
        // otherwise it is BallLangOutCode. With neither preference set, "en" matches the default
        // "en", so the target is BallLangInCode's default "en".
        if (sourceCode.equals(defaultSharedPreferences.getString("BallLangOutCode", "en"))) {
            val availableLangIn = LanguageY.fromString(sourceCode)
            targetCode = defaultSharedPreferences.getString("BallLangInCode", "en")
            micTranslator(context, text, availableLangIn, if (targetCode != null) LanguageY.fromString(targetCode) else null, this, "TEXT").execute()
        } else {
            val availableLangIn = LanguageY.fromString(sourceCode)
            targetCode = defaultSharedPreferences.getString("BallLangOutCode", "en")
            micTranslator(context, text, availableLangIn, if (targetCode != null) LanguageY.fromString(targetCode) else null, this, "TEXT").execute()
        }
        return
    }
    // Reached only when isOnline() is false, and isOnline() here always returns true.
    showToast("No Internet Access, Please Try Again! ", Toast.LENGTH_LONG)
}

    /**
     * Cancels any earlier toast first, so only one is visible. Empty text just cancels it and
     * shows nothing.
     */
    internal fun showToast(text: String, length: Int) {
        if (mThongBao != null) {
            mThongBao!!.cancel()
        }
        if (text.equals("", ignoreCase = true)) {
            mThongBao?.cancel()
            return
        }
        mThongBao = Toast.makeText(context, text, length)
        mThongBao!!.show()
    }

    /**
     * Returns false only when the window id matches mLastId and the trimmed text equals the last
     * translation.
     */
    private fun isSourceToTranslate(newViewId: Int, newText: String?): Boolean {
        if (mLastTranslation != null && newViewId == mLastId) {
            if (mLastTranslation == newText!!.trim()) {
                return false
            }
        }
        return true
    }

    /**
     * A null response is ignored. "Camera" and "Speech" results are ignored too. Any other type,
     * including null, shows the unsupported toast.
     */
    override fun getTranslateCallBack(response: String?, type: String?, sourceText: String?) {
        if (response != null) {
            if (type.equals("Text", ignoreCase = true)) {
                performSetTextAction(pendingNodeInfo.nodeInfo, response)
                mLastTranslation = response
            } else if (type.equals("Camera", ignoreCase = true) || type.equals("Speech", ignoreCase = true)) { } else { showToast( "The specified translation is not supported", Toast.LENGTH_LONG) }
        }
    }

    fun reset() {
        mLastId = -2
        mLastTranslation = null
        lastSource = null
    }

    /**
     * Cuts the text to the node's maxTextLength when that limit is positive and shorter. Example:
     * a limit of 10 and 25 characters keeps the first 10.
     */
    private fun getSetText(nodeInfo: AccessibilityNodeInfo?, translateContent: String): String {
        if (nodeInfo != null) {
            val maxTextLength = nodeInfo.maxTextLength
            if (maxTextLength > 0 && maxTextLength < translateContent.length) {
                return translateContent.substring(0, maxTextLength)
            }
        }
        return translateContent
    }
    fun isOnline(): Boolean { return true }

    companion object {
        /**
         * Passes the text as ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE for ACTION_SET_TEXT. A null
         * node throws because of the `!!`.
         */
        fun performSetTextAction(accessibilityNodeInfo: AccessibilityNodeInfo?, text: String) {
            val arguments = Bundle()
            arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text)
            accessibilityNodeInfo!!.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments)

        }
    }
}
