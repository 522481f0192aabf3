package com.my.translate.languagetranslator

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewClientImpl(private val activity: Activity) : WebViewClient() {
    /**
     * Only URLs containing the matched host stay in the WebView (return false). Everything else is
     * handed to an external ACTION_VIEW handler, and returning true stops the WebView loading it,
     * also when no installed app handles it.
     */
    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        if (url.indexOf("journaldev.com") > -1)
            return false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No installed app opens this link, so it stays unopened.
        }
        return true
    }

}
