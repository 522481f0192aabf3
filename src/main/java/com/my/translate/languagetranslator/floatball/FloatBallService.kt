/*
 * The helper is kept in the companion so that other code can push state and configuration changes
 * through updateState and updateConfiguration. Those calls do nothing until the service is
 * created, or after it is destroyed. Start commands carry add or remove requests for the ball.
 */
package com.my.translate.languagetranslator.floatball

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Owns the FloatBallHelper while it runs and hands each start command's action and open type to
 * it.
 */
class FloatBallService : Service() {

    companion object {
        var mFloatBallHelper: FloatBallHelper? = null

        fun updateState(action: Int, reason: Int) {
            mFloatBallHelper?.dispatchUpdateFloatBallViewState(action, reason)
        }

        fun updateConfiguration(action: Int) {
            mFloatBallHelper?.updateConfiguration(action)
        }
    }

    override fun onCreate() {
        super.onCreate()
        mFloatBallHelper = FloatBallHelper(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        // An intent without the action key, or a null intent, is ignored.
        if (extras != null && extras.containsKey(FloatBallHelper.FLOATBALL_ACTION_TYPE_KEY)) {
            mFloatBallHelper?.dispatchAddRemoveFloatBallView(
                    extras.getInt(FloatBallHelper.FLOATBALL_ACTION_TYPE_KEY),
                    extras.getInt(FloatBallHelper.OPEN_FLOATBALL_TYPE, FloatBallHelper.CLOSE_FLOATBALL))
        }
        // The system does not recreate the service after its process is killed.
        return Service.START_NOT_STICKY
    }

    override fun onDestroy() {
        mFloatBallHelper?.clear()
        // Cleared so the companion calls become no-ops after destroy.
        mFloatBallHelper = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? = null
}
