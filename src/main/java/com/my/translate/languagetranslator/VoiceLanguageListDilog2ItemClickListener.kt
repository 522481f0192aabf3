/*
 * Applies a tapped row of the second voice-language dialog. The row's label becomes the activity's
 * second input language and is shown in its hint and voice label. The name is then passed to the
 * second preferences helper, the dialog is dismissed and the choice is saved.
 */
package com.my.translate.languagetranslator

import android.app.AlertDialog
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

class VoiceLanguageListDilog2ItemClickListener internal constructor(
    private val listener: VoiceLanguageListDilog2Listener,
    private val alert: AlertDialog
) :
    AdapterView.OnItemClickListener {

    override fun onItemClick(parent:AdapterView<*>,view:View,position:Int,id:Long)
    {
        // Reads the name from the row's own view rather than from position, because position
        // counts rows of the filtered adapter, not of the full list.
        val selected = view.findViewById<TextView>(R.id.txt_lang)
        listener.activity!!.mNgonNguIn2!!.updateNgonNguIn(selected.getText().toString())
        listener.activity!!.txt2!!.hint = selected.getText().toString()
        listener.activity!!.mCommon_Preferences2!!.setmContryNameIn(listener.activity!!.mNgonNguIn2!!.getmLanguageName())
        listener.activity!!.txtVoice2!!.text = listener.activity!!.mNgonNguIn2!!.getmLanguageName()
        alert.dismiss()
        // Saves the chosen name under key VoiceLangIn2; commit writes it synchronously.
        listener.activity!!.editor = listener.activity!!.prefs!!.edit()
        if (listener.activity!!.editor != null) {
            listener.activity!!.editor!!.putString("VoiceLangIn2", listener.activity!!.mNgonNguIn2!!.getmLanguageName())
        }
        listener.activity!!.editor?.commit()
    }


}
