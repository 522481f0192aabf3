/*
 * Empties the search field it was given on click, so an attached search watcher sees empty text
 * again.
 */
package com.my.translate.languagetranslator

import android.view.View
import android.widget.EditText

class VoiceLanguageListDilog2ClearListener internal constructor(private  val  inputSearch :EditText) : View.OnClickListener {
    override  fun onClick(view: View){
        inputSearch.setText("")
    }
}
