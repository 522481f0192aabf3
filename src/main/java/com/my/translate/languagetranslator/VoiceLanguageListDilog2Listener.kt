/*
 * Click handler that opens a searchable language picker dialog over VoiceTrasnlateActivity. It
 * hides the soft keyboard, builds one ItemSpinner per name in commonResource2's contriesin list,
 * pairs each with a flag icon, binds the list through a SpinnerAdapter and shows the dialog. The
 * search field, close icon and list clicks are then wired to sibling listener classes that receive
 * the same items list, adapter and dialog.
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

class VoiceLanguageListDilog2Listener(val activity: VoiceTrasnlateActivity) : View.OnClickListener {


    override fun onClick(view: View?) {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        val dialogView: View = activity.layoutInflater.inflate(R.layout.language_list_dialog, null)
        val lvLanguageItem: ListView = dialogView.findViewById(R.id.lv_Lang_list)


        val items: ArrayList<ItemSpinner> = ArrayList()
        // The adapter is created while items is still empty but holds that same list, so the
        // entries added below appear through it. mNgonNguIn2 and commonResource2 must be non-null
        // here or the !! throws.
        val adapter = SpinnerAdapter(activity.applicationContext, R.layout.language_list_item, R.id.namelanguage, items, activity.mNgonNguIn2!!.getmPosition(), activity.commonResource2!!.novoice)


        val languageNames = activity.commonResource2!!.contriesin
        for (i in languageNames.indices) {
            try {
                // Flags are matched to names by the same index i. A missing resource falls back to
                // icon 0, either through the default or through the catch below.
                val langIcon = activity.commonResource2!!.flagcontriesin.getResourceId(i, 0)
                val itemSpinner = ItemSpinner(activity.commonResource2!!.contriesin[i], langIcon)
                items.add(itemSpinner)
            } catch (e: Exception) {
                // Fall back to no flag icon when the resource cannot be resolved
                val itemSpinner = ItemSpinner(activity.commonResource2!!.contriesin[i], 0)
                items.add(itemSpinner)
            }

        }
        lvLanguageItem.adapter = adapter

        val builder: AlertDialog.Builder = AlertDialog.Builder(activity, R.style.RobotoTextViewStyle)
        builder.setView(dialogView)
        val dialog: AlertDialog = builder.create()

        dialog.show()
        val searchtext: EditText = dialogView.findViewById(R.id.etsearch)
        val close: ImageView = dialogView.findViewById(R.id.close)
        close.setOnClickListener(VoiceLanguageListDilog2ClearListener(searchtext))
        // The watcher gets the full items list, the adapter wrapped in a one-element array, and
        // the ListView.
        searchtext.addTextChangedListener(VoiceLanguageListDilog2SearchWatcher(this, items, arrayOf<SpinnerAdapter?>(adapter), lvLanguageItem))

        lvLanguageItem.onItemClickListener = VoiceLanguageListDilog2ItemClickListener(this, dialog)
    }


}
