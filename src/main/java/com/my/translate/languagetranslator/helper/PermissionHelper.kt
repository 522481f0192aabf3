/*
 * Checks and requests the two permissions the app relies on: the TextRecognizeService connection
 * and drawing over other apps. It does this by opening system settings screens with intents. Each
 * request comes as an Activity/Context pair. The Activity form uses startActivityForResult with
 * the request-code constants, so the caller's onActivityResult can tell them apart. The Context
 * form only starts the screen. If a screen cannot be opened, the exception is caught and turned
 * into a failure toast and a log line. The permission guide screen is launched only while one of
 * the two checks fails.
 */
package com.my.translate.languagetranslator.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import com.my.translate.languagetranslator.AppUtils
import com.my.translate.languagetranslator.R
import com.my.translate.languagetranslator.TranslateApp
import com.my.translate.languagetranslator.flavor.PhoneTypeUtils
import com.my.translate.languagetranslator.service.TextRecognizeService
import java.lang.reflect.Method

object PermissionHelper {
    /**
     * The request codes are distinct values, returned to the caller in onActivityResult.
     */
    val REQUEST_CODE_START_PERMISSION_ACTIVITY = 3
    val REQUEST_CODE_OVERLAY_PERMISSION = 1
    val REQUEST_CODE_ACCESS_PERMISSION = 2

    fun isAccessEnable(): Boolean = TextRecognizeService.isConnected

    /**
     * Both are filled lazily by isAlertWindowAllowed and reused afterwards. If either is still
     * null, the next check repeats the lookup.
     */
    private var mAppOpsService: Any? = null
    private var mCheckOpMethod: Method? = null

    fun canDrawOverlays(context: Context): Boolean {
        return when {
            // When AppUtils.isAndroidL is true, only Xiaomi devices are actually checked, through
            // app ops; all others count as allowed. Otherwise the platform's
            // Settings.canDrawOverlays decides.
            AppUtils.isAndroidL -> if (PhoneTypeUtils.isXiaomi) isAlertWindowAllowed else true
            else -> Settings.canDrawOverlays(context)
        }
    }

    fun requestOverlayPermission(activity: Activity) {
        // The instruction toast appears before the launch attempt, so a failed launch shows it
        // followed by the failure toast.
        Toast.makeText(TranslateApp.application, R.string.request_overlay_permission_toast, Toast.LENGTH_LONG).show()
        // Tecno devices and isAndroidL devices get this app's details page. All others get the
        // system overlay-permission screen.
        if (PhoneTypeUtils.isTecno || AppUtils.isAndroidL) {
            try {
                val packageName = activity.packageName
                activity.startActivityForResult(requestOverlayPermission(packageName), REQUEST_CODE_OVERLAY_PERMISSION)
            } catch (throwable: Exception) {
                Toast.makeText(TranslateApp.application, R.string.open_overlay_permission_failed, Toast.LENGTH_LONG).show()
                Log.w("translateApp", "PermissionHelper requestOverlayPermission activity Exception 1", throwable)
            }
        } else {
            try {
                activity.startActivityForResult(requestOverlayPermission(), REQUEST_CODE_OVERLAY_PERMISSION)
            } catch (throwable: Exception) {
                Toast.makeText(TranslateApp.application, R.string.open_overlay_permission_failed, Toast.LENGTH_LONG).show()
                Log.w("translateApp", "PermissionHelper requestOverlayPermission activity Exception 2", throwable)
            }
        }
    }

    /**
     * The Context variant gets no result back. A null context skips the launch, but the
     * instruction toast is still shown.
     */
    fun requestOverlayPermission(context: Context?) {
        Toast.makeText(TranslateApp.application, R.string.request_overlay_permission_toast, Toast.LENGTH_LONG).show()
        if (PhoneTypeUtils.isTecno || AppUtils.isAndroidL) {
            try {
                context?.let {
                    val packageName = it.packageName
                    it.startActivity(requestOverlayPermission(packageName))
                }
            } catch (throwable: Exception) {
                Toast.makeText(TranslateApp.application, R.string.open_overlay_permission_failed, Toast.LENGTH_LONG).show()
                Log.w("translateApp", "PermissionHelper requestOverlayPermission context Exception 1", throwable)
            }
        } else {
            try {
                context?.let { it.startActivity(requestOverlayPermission()) }
            } catch (throwable: Exception) {
                Toast.makeText(TranslateApp.application, R.string.open_overlay_permission_failed, Toast.LENGTH_LONG).show()
                Log.w("translateApp", "PermissionHelper requestOverlayPermission context Exception 2", throwable)
            }
        }
    }

    private fun requestOverlayPermission(packageName: String): Intent {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        // For example, the package "com.my.translate.languagetranslator" becomes the URI
        // "package:com.my.translate.languagetranslator", which selects the details page for that
        // app.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    private fun requestOverlayPermission(): Intent {
        // No package URI is attached, unlike the app-details intent.
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    fun requestAccessPermission(context: Context?) {
        try {
            // With a null context the safe call skips the argument as well, so the instruction
            // toast inside requestAccessPermission() is not shown either.
            context?.startActivity(requestAccessPermission())
        } catch (throwable: Exception) {
            Toast.makeText(TranslateApp.application, R.string.open_access_permission_failed, Toast.LENGTH_LONG).show()
            Log.w("translateApp", "PermissionHelper requestAccessPermission context Exception 1", throwable)
        }
    }

    fun requestAccessPermission(activity: Activity) {
        try {
            activity.startActivityForResult(requestAccessPermission(), REQUEST_CODE_ACCESS_PERMISSION)
        } catch (throwable: Exception) {
            Toast.makeText(TranslateApp.application, R.string.open_access_permission_failed, Toast.LENGTH_LONG).show()
            Log.w("translateApp", "PermissionHelper requestAccessPermission context Exception 2", throwable)
        }
    }

    private fun requestAccessPermission(): Intent {
        // The toast fires whenever this intent is built, so both public variants show it just
        // before launching.
        Toast.makeText(TranslateApp.application, R.string.request_access_permission_toast, Toast.LENGTH_LONG).show()
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    fun startPermissionGuideActivity() {
        // Nothing happens when both checks pass. One missing permission is enough to open the
        // guide.
        if (!isAccessEnable() || !canDrawOverlays(TranslateApp.application)) {
            val intent = Intent("com.my.translate.languagetranslator.ACTION_PERMISSION_GUIDE")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            TranslateApp.application.startActivity(intent)
        }
    }

    fun startPermissionGuideActivityForResult(activity: Activity) {
        if (!isAccessEnable() || !canDrawOverlays(TranslateApp.application)) {
            val intent = Intent("com.my.translate.languagetranslator.ACTION_PERMISSION_GUIDE")
            // There is no NEW_TASK flag here, because the launch comes from an activity and the
            // result goes back to it under REQUEST_CODE_START_PERMISSION_ACTIVITY.
            activity.startActivityForResult(intent, REQUEST_CODE_START_PERMISSION_ACTIVITY)
        }
    }

    val ALL_PERMISSION = 0

    private val isAlertWindowAllowed: Boolean
        get() {
            // Starting at true means that a missing service or any lookup or invoke failure
            // reports overlays as allowed.
            var result = true
            try {
                if (mAppOpsService == null || mCheckOpMethod == null) {
                    val obj = TranslateApp.application.getSystemService(Context.APP_OPS_SERVICE)
                    if (obj != null) {
                        mAppOpsService = obj
                        // A missing method makes getMethod throw, which the catch below absorbs,
                        // leaving result true and the cache empty.
                        val method: Method? = obj.javaClass.getMethod("checkOp", Int::class.java, Int::class.java, String::class.java)
                        if (method != null) {
                            mCheckOpMethod = method
                            // The first successful lookup both caches the service and method and
                            // answers the query. Later calls go straight to the else branch.
                            result = invokeCheckOp(mCheckOpMethod!!, mAppOpsService!!)
                        }
                    }
                } else {
                    result = invokeCheckOp(mCheckOpMethod!!, mAppOpsService!!)
                }
            } catch (e: Exception) {
                Log.e("PermissionHelper", "isAlertWindowAllowed exception", e)
            }
            return result
        }

    // 24 is the system alert window app op; 0 means the op is allowed
    private fun invokeCheckOp(method: Method, appOpsService: Any): Boolean {
        try {
            // The query pairs Binder.getCallingUid() with this app's package name. A null return
            // counts as allowed. Any non-zero Int counts as denied, and a failed invoke or cast is
            // logged and also counts as allowed.
            val raw = method.invoke(appOpsService,
                24, Binder.getCallingUid(),
                "com.my.translate.languagetranslator") ?: return true
            return (raw as Int) == 0
        } catch (e: Exception) {
            Log.i("PermissionHelper", "invokeCheckOp exception ", e)
        }
        return true
    }
}
