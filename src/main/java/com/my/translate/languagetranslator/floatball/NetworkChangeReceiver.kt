/*
 * The companion's flag is shared across the app. It is computed from the active network when first
 * read. Each connectivity broadcast recomputes it and passes it to the one registered listener.
 */
package com.my.translate.languagetranslator.floatball

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.my.translate.languagetranslator.TranslateApp

/**
 * Keeps mIsNetWorkEnable up to date from connectivity broadcasts and tells its listener.
 */
class NetworkChangeReceiver : BroadcastReceiver() {

    interface OnNetWorkChangedListener {
        fun update(isNetWorkAvailable: Boolean)
    }

    /**
     * Only one listener is held; setting another replaces it.
     */
    private var mListener: OnNetWorkChangedListener? = null

    fun setOnNetWorkChangedListener(listener: OnNetWorkChangedListener) {
        mListener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The state is queried again, not read from the broadcast's extras.
        mIsNetWorkEnable = isNetWorkAvailable(context)
        mListener?.update(mIsNetWorkEnable)
    }

    companion object {
        // Starts from the connection the app has when this is first read.
        var mIsNetWorkEnable: Boolean = isNetWorkAvailable(TranslateApp.application)

        private fun isNetWorkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // A null activeNetworkInfo (no default network) gives false, and so does a network
            // that exists but is still connecting.
            return networkInfo != null && networkInfo.isConnected
        }
    }
}
