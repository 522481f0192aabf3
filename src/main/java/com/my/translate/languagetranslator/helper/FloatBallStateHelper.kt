/*
 * Holds integer codes for the floating ball's states and for the events that update its state,
 * plus a transform duration. A click on the ball is dispatched by its state: no network opens the
 * network dialog, and no permission opens the permission guide. Clipboard opens the translate
 * activity and removes the clipboard ball at once. Any other state does nothing on click.
 */
package com.my.translate.languagetranslator.helper

import android.content.Context

import com.my.translate.languagetranslator.clipboard.ClipBoardHelper
import com.my.translate.languagetranslator.floatball.FloatBallService

class FloatBallStateHelper {
    companion object {
         /**
          * State codes run from 0 to 5. handleFloatBallClick compares these values.
          */
         val FLOATBALL_STATE_NO_NETWORK = 0
         var FLOATBALL_STATE_ACTIVE = 1
         var FLOATBALL_STATE_INACTIVE = 2
         var FLOATBALL_STATE_NO_PERMISSION = 3
         var FLOATBALL_STATE_CLIPBOARD = 4
         var FLOATBALL_STATE_SLEEP = 5


        /**
         * Update-source codes run from 0 to 8. They are separate from the state codes above, and
         * their values overlap with them.
         */
        val UPDATE_FLOATBALL_STATE_FROM_INIT = 0
        var UPDATE_FLOATBALL_STATE_FROM_NETWORK_CHANGED = 1
        var UPDATE_FLOATBALL_STATE_FROM_FLOATBALL_TOUCHDOWN = 2
        var UPDATE_FLOATBALL_STATE_FROM_FLOATBALL_TOUCHUP = 3
        var UPDATE_FLOATBALL_STATE_FROM_PERMISSION_CHANGE = 4
        var UPDATE_FLOATBALL_STATE_FROM_CLIPBOARD = 5
        var UPDATE_FLOATBALL_STATE_FROM_CLIPBOARD_DISMISS = 6
        var UPDATE_FLOATBALL_STATE_FROM_SLEEP = 7
        var UPDATE_FLOATBALL_STATE_FROM_HALT_ALL_TRANSLATE = 8

        var FLOATBALL_TRANSFORM_DURATION_TIME :Long = 3000

        fun handleFloatBallClick(context: Context, state: Int) {
           if (state ==  FLOATBALL_STATE_NO_NETWORK) {
                NetworkHelper.showNetworkRequestDialog(context)
            } else if (state ==  FLOATBALL_STATE_NO_PERMISSION) {
                PermissionHelper.startPermissionGuideActivity()
            } else if (state ==  FLOATBALL_STATE_CLIPBOARD) {
                ClipBoardHelper.startTranslateActivity()
                // The clipboard ball is removed straight away once the translate activity has
                // started.
                FloatBallService.mFloatBallHelper?.removeFloatBallForClipboardNoActionAtOnce()
            }
        }
    }
}
