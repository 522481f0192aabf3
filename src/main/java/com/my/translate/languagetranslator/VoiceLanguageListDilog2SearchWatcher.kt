/*
 * Filters the second voice-language dialog as the user types. Each text change builds a filtered
 * list from the full language list and finds the second input language in it. It then places a new
 * adapter in the shared slot and on the ListView.
 */
package com.my.translate.languagetranslator

import android.text.Editable
import android.text.TextWatcher
import android.widget.ListView
import com.my.translate.languagetranslator.Adapter.ItemSpinner
import com.my.translate.languagetranslator.Adapter.SpinnerAdapter

class VoiceLanguageListDilog2SearchWatcher internal constructor(
    private val listener: VoiceLanguageListDilog2Listener, private val allItems: java.util.ArrayList<ItemSpinner>,
    private val adapters: Array<SpinnerAdapter?>,
    private val languageList: ListView
) :
    TextWatcher {

    override fun afterTextChanged(editable: Editable) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override  fun onTextChanged(s : CharSequence, start: Int, before: Int, count: Int){
        // Case-insensitive substring match: typing "EN" becomes "en" and keeps names such as
        // "English" and "French"; empty text keeps every item.
        val charText=s.toString().toLowerCase()
        val filterList = ArrayList<ItemSpinner>()

        for(i in allItems.indices){
            val itemText = allItems[i].text.toLowerCase()
            if (itemText.contains(charText)) {
                filterList.add(allItems[i])
            }
        }

        // Keep the currently chosen language marked in the filtered list
        var index = -1
        // Index stays -1 when the current language was filtered out; if a name repeats, the last
        // match wins.
        for(i in filterList.indices){
            val text=filterList[i].text
            if (text == listener.activity.mNgonNguIn2!!.getmLanguageName()) {
                index = i
            }
        }
        // Builds a fresh adapter on every keystroke; its no-voice data comes from commonResource1.
        adapters[0] = SpinnerAdapter(
            listener.activity.applicationContext,
            R.layout.language_list_item,
            R.id.namelanguage,
            filterList,
            index,
            listener.activity.commonResource1!!.novoice

        )
        languageList.adapter = adapters[0]

    }
}
