/*
 * Covers DataTranslate, the translation history store, and how WebViewClientImpl routes URLs. item
 * builds an ItemTranslation from an English input and a French output carrying the given texts.
 * The history test adds, lists, finds by input text, counts and deletes entries. The link test
 * checks which URLs stay in the WebView and which start an ACTION_VIEW activity.
 */
package com.my.translate.languagetranslator

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.my.translate.languagetranslator.data.DataTranslate
import com.my.translate.languagetranslator.ngonngu.ItemTranslation
import com.my.translate.languagetranslator.ngonngu.NgonNguIn
import com.my.translate.languagetranslator.ngonngu.NgonNguOut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The translation history and link routing. */
class HistoryAndLinksTest : AppTest() {

    private fun item(textIn: String, textOut: String): ItemTranslation {
        val input = NgonNguIn(app, "english").apply { setmText(textIn) }
        val output = NgonNguOut(app, "French").apply { setmText(textOut) }
        // Id 0 is passed in; the stored id is the one additem_translate returns.
        return ItemTranslation(0, input, output)
    }

    @Test
    fun historyAddsListsFindsCountsAndDeletes() {
        val history = DataTranslate(app)
        val first = history.additem_translate(item("Hello", "Bonjour"))
        history.additem_translate(item("Thank you", "Merci"))
        // allItem lists the newest entry first.
        assertEquals(listOf("Thank you", "Hello"), history.allItem.map { it.textin })
        assertEquals(2, history.itemCount)

        val found = history.getItem("Hello")
        assertEquals(first, found.id)
        // The input language was given as "english" and comes back as "English".
        assertEquals("English", found.lagin)
        assertEquals("French", found.lagout)
        assertEquals("Bonjour", found.textout)
        // Text that was never stored returns null rather than an item.
        assertEquals(null, history.getItem("Goodbye"))

        assertEquals(1, history.delItem(found))
        // Deletes return the number of rows removed, so deleting the same item again removes none.
        assertEquals(0, history.delItem(found))
        assertEquals(listOf("Thank you"), history.allItem.map { it.textin })
        // delAllItem reports 1 because one row remained.
        assertEquals(1, history.delAllItem())
        assertEquals(0, history.itemCount)
    }

    @Test
    fun journaldevLinksStayInTheWebViewOthersOpenOutside() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val client = WebViewClientImpl(activity)
        val webView = WebView(activity)
        // Returning false lets the WebView load the URL itself, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.journaldev.com/1234/android"))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/page"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://example.com/page"), intent.data)
        // A link that no installed app opens is kept out of the WebView all the same.
        shadowOf(app).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, "unknown-scheme://page"))
    }
}
