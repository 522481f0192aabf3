/*
 * Shows at most one "no network" alert and opens Wi-Fi settings from it. It also builds a filter
 * for connectivity broadcasts and reports offline state from NetworkChangeReceiver's flag. The
 * dialog is held in mDialog and cleared on dismiss, so mDialog is non-null only while a dialog
 * exists.
 */
package com.my.translate.languagetranslator.helper

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.WindowManager
import com.my.translate.languagetranslator.AppUtils
import com.my.translate.languagetranslator.R
import com.my.translate.languagetranslator.TranslateApp
import com.my.translate.languagetranslator.floatball.NetworkChangeReceiver

object NetworkHelper {
    /**
     * Cleared by the dismiss listener, so a later call can build a new dialog.
     */
    private var mDialog: Dialog? = null

    /**
     * The getter builds a new IntentFilter on every read, matching only connectivity-change
     * broadcasts.
     */
    val intentFilter: IntentFilter
        get() {
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            return filter
        }

    fun showNetworkRequestDialog(context: Context) {
        // A dialog already on screen makes this call a no-op, so alerts never stack. A leftover
        // that is not showing is dismissed and dropped before a fresh one is built.
        if (mDialog != null) {
            if (mDialog!!.isShowing) return
            mDialog!!.dismiss()
            mDialog = null
        }
        val builder = AlertDialog.Builder(context, R.style.RobotoTextViewStyle)
        builder.setTitle(R.string.no_network)
        builder.setMessage(R.string.need_network)
        builder.setNegativeButton(android.R.string.cancel) { dialog, which ->
            dialog.dismiss()
        }
        builder.setPositiveButton(R.string.request_network) { dialog, which ->
            requestNetwork()
            dialog.dismiss()
        }
        mDialog = builder.create()
        // Either button ends in dismiss(), so this listener resets mDialog on every close path.
        mDialog!!.setOnDismissListener { mDialog = null }
        val window = mDialog!!.window!!
        val params = window.attributes
        // The window type must be set before show(). It makes this a system window rather than an
        // activity window, and the type is chosen by AppUtils.isAndroidAboveN.
        if (AppUtils.isAndroidAboveN) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE
        } else {
            params.type = WindowManager.LayoutParams.TYPE_TOAST
        }
        window.attributes = params
        mDialog!!.show()
    }

    private fun requestNetwork() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        // NEW_TASK is required because the launch comes from the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        TranslateApp.application.startActivity(intent)
    }

    fun noNetwork(): Boolean = !NetworkChangeReceiver.mIsNetWorkEnable
}
