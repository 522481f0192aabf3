/*
 * Checks, under Robolectric, the two language pickers on AccessblityServiceOnOffActivity. Clicking
 * a label opens an AlertDialog that holds a searchable ListView of languages. Picking a row closes
 * the dialog, writes the name to that label, and stores the name and its code in default shared
 * preferences. openPicker builds the screen, clicks the label and returns the latest dialog. rows
 * and rowText read what the list currently shows.
 */
package com.my.translate.languagetranslator

import android.app.AlertDialog
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The ball's language pickers, opened by android:onClick on the two labels. */
class BallLanguagePickerTest : AppTest() {

    private fun openPicker(labelId: Int): Pair<AccessblityServiceOnOffActivity, AlertDialog> {
        val activity = Robolectric.buildActivity(AccessblityServiceOnOffActivity::class.java).setup().get()
        activity.findViewById<TextView>(labelId).performClick()
        return activity to ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * getView is called with a null convertView for every position, so each row is built fresh
     * from the adapter's current filtered data and its selected flag can be read.
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }

    private fun rowText(row: View) = row.findViewById<TextView>(R.id.txt_lang).text.toString()

    @Test
    fun searchFiltersAndAPickIsStored() {
        val (activity, dialog) = openPicker(R.id.txtBallLangOut)
        val list = dialog.findViewById<ListView>(R.id.lv_Lang_list)
        val all = rows(list)
        // With an empty search all 25 languages are listed.
        assertEquals(25, all.size)
        // Only the output picker's current language, English here, is marked selected.
        assertEquals(listOf("English"), all.filter { it.isSelected }.map { rowText(it) })

        val search = dialog.findViewById<EditText>(R.id.etsearch)
        // Matching ignores case: "FRE" keeps only French.
        search.setText("FRE")
        assertEquals(listOf("French"), rows(list).map { rowText(it) })
        search.setText("xyz")
        assertEquals(0, list.adapter.count)
        // The close button clears the search text, and clearing it restores all 25 rows.
        dialog.findViewById<View>(R.id.close).performClick()
        assertEquals("", search.text.toString())
        assertEquals(25, list.adapter.count)

        search.setText("ger")
        // Clicking position 0 picks the first row of the filtered list, German.
        list.performItemClick(rows(list)[0], 0, 0)
        assertFalse(dialog.isShowing)
        assertEquals("German", activity.findViewById<TextView>(R.id.txtBallLangOut).text.toString())
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals("German", prefs.getString("BallLangOut", null))
        // The code is stored beside the name under a key ending in Code, "de" for German.
        assertEquals("de", prefs.getString("BallLangOutCode", null))

        // A new start of the screen shows the stored language.
        val again = Robolectric.buildActivity(AccessblityServiceOnOffActivity::class.java).setup().get()
        assertEquals("German", again.findViewById<TextView>(R.id.txtBallLangOut).text.toString())
    }

    @Test
    fun inputPickerStoresTheInputLanguage() {
        // The input label opens the same picker, but a pick there writes the BallLangIn keys
        // instead.
        val (activity, dialog) = openPicker(R.id.txtBallLangIn)
        val list = dialog.findViewById<ListView>(R.id.lv_Lang_list)
        dialog.findViewById<EditText>(R.id.etsearch).setText("hind")
        val row = rows(list)[0]
        // Hindi is not the current input language, so its row is not marked selected.
        assertTrue(!row.isSelected)
        list.performItemClick(row, 0, 0)
        assertEquals("Hindi", activity.findViewById<TextView>(R.id.txtBallLangIn).text.toString())
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals("Hindi", prefs.getString("BallLangIn", null))
        assertEquals("hi", prefs.getString("BallLangInCode", null))
    }
}
