/*
 * Shared dialog click listener whose onClick takes no action for any button.
 */
package com.my.translate.languagetranslator

import android.content.DialogInterface

object InstallSttDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
