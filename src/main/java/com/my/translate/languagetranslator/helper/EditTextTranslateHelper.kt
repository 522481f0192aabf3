package com.my.translate.languagetranslator.helper

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Toast

import com.my.translate.languagetranslator.AppUtils
import com.my.translate.languagetranslator.R
import com.my.translate.languagetranslator.callback.YTranslatorCallBack
import com.my.translate.languagetranslator.data.ViewNodeInfo
import com.my.translate.languagetranslator.data.ViewNodeInfoSet
import com.my.translate.languagetranslator.mic.micTranslator
import com.my.translate.languagetranslator.translation.LanguageY

import java.util.Arrays

/**
 * Handles EditText translation
 */
class EditTextTranslateHelper : YTranslatorCallBack {
    /**
     * Sentinel restored by reset(); it is only compared while mLastTranslation is non-null.
     */
    private var mLastId = -0x2
    private var mLastTranslation: String? = null
    private var lastSource: String? = null
    private var mThongBao: Toast? = null
    lateinit var tmpnodeInfo: ViewNodeInfo
    lateinit var contex:Context

    fun handleEditTextTranslate(nodeInfo: ViewNodeInfo, language: String, contex:Context) {
        this.contex = contex
        AppUtils.log("EditTextTranslateHelper handleEditTextTranslate id = " + nodeInfo.windowId
                + " mLastTranslation = " + mLastTranslation)
        val sourceText = nodeInfo.text
        // When the same window still shows the last translation, this call writes the saved
        // original text back instead of translating again.
        if (isSourceToTranslate(nodeInfo.windowId, sourceText)) {
            OverlayViewHelper.overlayViewHelper?.handleOverLayView(OverlayViewHelper.MSG_ACTION_ADD_OVERLAY_FOR_EDITTEXT, nodeInfo.rect as Any, 0)
            OverlayViewHelper.overlayViewHelper?.handleOverLayView(OverlayViewHelper.MSG_ACTION_START_LOADING, nodeInfo, 0)
            mLastId = nodeInfo.windowId
            // The trimmed source is kept so a later call can restore it, and the node is kept so
            // the callback knows where to write the result.
            sourceText!!.let {
                lastSource = it.trim()
                tmpnodeInfo = nodeInfo

                startTranslate(lastSource as String)
            }
        } else {
            // Puts the original text back, recycles the node, then clears state so the next call
            // starts a fresh translation.
            lastSource?.let { performSetTextAction(nodeInfo.nodeInfo, it) }
            ViewNodeInfoSet.recycleNodeInfo(nodeInfo)
            reset()
        }
    }

    fun startTranslate(source: String) {
        this.LanguageDetect(source)
    }



    internal fun LanguageDetect(textToBeTranslated: String) {
        val originalLanguages = contex.resources.getStringArray(R.array.str_code_language_out)
        val codeLang = ArrayList<String>()
        val list = Arrays.asList(*originalLanguages)
        codeLang.addAll(list)

        val errorCodes = contex.resources.getStringArray(R.array.str_language_out)
        val langErCodes = ArrayList<String>()
        langErCodes.addAll(Arrays.asList(*errorCodes))

        // Translation is always requested with "en" as the source language code.
        translateWithText(textToBeTranslated, "en")
    }

  private fun translateWithText(str: String, str2: String) {
    if (this.isOnline()) {
        var str3: String?
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.contex)
        // When the source equals the saved output language, the saved input language becomes the
        // target; otherwise the saved output language is. Both default to "en".
        if (str2.equals(defaultSharedPreferences.getString("BallLangOutCode", "en"))) {
            val availableLangIn = LanguageY.fromString(str2)
            str3 = defaultSharedPreferences.getString("BallLangInCode", "en")
            micTranslator(contex, str, availableLangIn, if (str3 != null) LanguageY.fromString(str3) else null, this, "TEXT").execute(*arrayOfNulls(0))
        } else {
            val availableLangIn = LanguageY.fromString(str2)
            str3 = defaultSharedPreferences.getString("BallLangOutCode", "en")
            micTranslator(contex, str, availableLangIn, if (str3 != null) LanguageY.fromString(str3) else null, this, "TEXT").execute(*arrayOfNulls(0))
        }
        return
    }
    showToast("No Internet Access, Please Try Again! ", 1)
}

    internal fun showToast(text: String, length: Int) {
        // Cancels any toast still showing so messages replace each other instead of queueing;
        // empty text only cancels.
        if (mThongBao != null) {
            mThongBao!!.cancel()
        }
        if (text.equals("", ignoreCase = true)) {
            mThongBao?.cancel()
            return
        }
        mThongBao = Toast.makeText(contex, text, length)
        mThongBao!!.show()
    }

    private fun isSourceToTranslate(newViewId: Int, newText: String?): Boolean {
        if (mLastTranslation != null && newViewId == mLastId) {
            if (mLastTranslation == newText!!.trim()) {
                return false
            }
        }
        return true
    }

    /**
     * Only "Text" results are written, into the node from the latest handleEditTextTranslate call;
     * "Camera" and "Speech" are ignored and null responses are dropped.
     */
    override fun getTranslateCallBack(responcse: String?, progressingName: String?, extra: String?) {
        if (responcse != null) {
            if (progressingName.equals("Text", ignoreCase = true)) {
                performSetTextAction(tmpnodeInfo.nodeInfo, responcse)
                mLastTranslation = responcse
            } else if (progressingName.equals("Camera", ignoreCase = true) || progressingName.equals("Speech", ignoreCase = true)) { } else { showToast( "The specified translation is not supported", 1) }
        }
    }

    fun reset() {
        mLastId = -0x2
        mLastTranslation = null
        lastSource = null
    }

    /**
     * Cuts the text to the field's positive maxTextLength, e.g. limit 10 with a 25-char
     * translation keeps the first 10 chars; 0 or less means no cut.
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
         * The node must be non-null; the !! throws otherwise.
         */
        fun performSetTextAction(accessibilityNodeInfo: AccessibilityNodeInfo?, text: String) {
            val arguments = Bundle()
            arguments.putCharSequence("ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE", text)
            accessibilityNodeInfo!!.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments)

        }
    }
}
