/*
 * Opens the searchable language picker for the first voice input. On click it inflates the dialog
 * layout, builds a list of language names with flag resources, and shows it through a
 * SpinnerAdapter that marks the current language. It then wires three helpers: the close icon
 * clears the search text, the search watcher rebuilds the adapter from a filtered copy, and the
 * item click listener applies the choice and dismisses the dialog.
 */
package com.my.translate.languagetranslator

import android.app.AlertDialog
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import com.my.translate.languagetranslator.Adapter.ItemSpinner
import com.my.translate.languagetranslator.Adapter.SpinnerAdapter

internal class VoiceLanguageListDilog1Listener(val activity: VoiceTrasnlateActivity) :
    View.OnClickListener {

    override fun onClick(view: View) {
        // Keeps the keyboard hidden so it does not open over the list when the dialog appears.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        val convertView: View = activity.layoutInflater
            .inflate(R.layout.language_list_dialog, null)
        val languageList = convertView.findViewById<ListView>(R.id.lv_Lang_list)

        // The full, unfiltered list; the search watcher filters this same instance on every
        // keystroke.
        val language = ArrayList<ItemSpinner>()
        // A one-slot array lets the search watcher replace the current adapter in a slot this
        // method also holds.
        val adapters = arrayOfNulls<SpinnerAdapter>(1)
        adapters[0] = SpinnerAdapter(
            activity.applicationContext, R.layout.language_list_item,
            R.id.namelanguage, language, activity.mNgonNguIn1!!.getmPosition(), activity.commonResource1!!.novoice
        )
        // Entry i pairs the i-th name in contriesin with the i-th flag in flagcontriesin, so the
        // two must stay in the same order.
        val length = activity.commonResource1!!.contriesin.size
        var i = 0
        while (i < length) {
            try {
                language.add(
                    ItemSpinner(
                        activity.commonResource1!!.contriesin[i],
                        activity.commonResource1!!.flagcontriesin.getResourceId(i, 0)
                    )
                )
            } catch (e: Exception) {
                // Fall back to no flag when the flag resource cannot be read
                language.add(ItemSpinner(activity.commonResource1!!.contriesin[i], 0))
            }

            i += 1
        }
        languageList.adapter = adapters[0]

        val alert = AlertDialog.Builder(activity, R.style.RobotoTextViewStyle)

        alert.setView(convertView)
        val dialog = alert.create()
        dialog.show()

        val inputSearch = convertView.findViewById<EditText>(R.id.etsearch)
        val close = convertView.findViewById<ImageView>(R.id.close)
        // Clearing the field sends empty text to the watcher, which matches every name and
        // restores the full list.
        close.setOnClickListener(VoiceLanguageListDilog1ClearListener(inputSearch))

        inputSearch.addTextChangedListener(
            VoiceLanguageListDilog1SearchWatcher(this@VoiceLanguageListDilog1Listener,language,adapters,languageList)
        )
        languageList.onItemClickListener = VoiceLanguageListDilog1ItemClickListener(this@VoiceLanguageListDilog1Listener,dialog)
    }
}
