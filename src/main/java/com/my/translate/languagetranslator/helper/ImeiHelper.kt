/*
 * Reads the device IMEI through TelephonyManager, encrypts it once and caches the result. It also
 * records in shared preferences whether the read-phone-state permission has been requested.
 * isNeedGetImei is true only while data analysis is enabled and that flag is unset, and
 * updateHasRequestPhoneStatePermission sets the flag.
 */
package com.my.translate.languagetranslator.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log

import com.my.translate.languagetranslator.AppUtils
import com.my.translate.languagetranslator.SharedPreferenceUtils
import com.my.translate.languagetranslator.TranslateApp
import com.my.translate.languagetranslator.collect.dataanalysis.DataAnalysisConstants

class ImeiHelper {
    companion object {
        /**
         * Cached encrypted IMEI. An empty value is treated as not yet computed.
         */
        private var mEncryptImei = ""

        fun hasReadPhoneStatePermission(activity: Activity): Boolean {
            // Returns true without checking when AppUtils.isAndroidL holds; otherwise it checks
            // for a granted READ_PHONE_STATE permission.
            return AppUtils.isAndroidL || activity.checkSelfPermission(
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        }

        fun requestReadPhoneStatePermission(activity: Activity, requestPermissionCode: Int) {
            // requestPermissions exists only from API 23, so on older versions no request is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(
                    arrayOf(Manifest.permission.READ_PHONE_STATE), requestPermissionCode)
            }
        }

        fun getImei(): String {
            return try {
                val telephonyManager = TranslateApp.application
                    .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                telephonyManager.deviceId
            } catch (e: Exception) {
                Log.e("translateApp", "ImeiHelper Exception", e)
                ""
            }
        }

        fun getEncryptImei(): String {
            if (TextUtils.isEmpty(mEncryptImei)) {
                // Encrypts on the first call and caches the result; later calls return the cached
                // value.
                mEncryptImei = EncryptHelper.encryptImei(getImei())
            }
            return mEncryptImei
        }

        fun isNeedGetImei(): Boolean {
            return DataAnalysisConstants.IS_ENABLE_DATA_ANALYSIS
                    && !SharedPreferenceUtils.getBooleanValue(SharedPreferenceUtils.HAS_REQUEST_PHONE_STATE_PERMISSION, false)
        }

        fun updateHasRequestPhoneStatePermission() {
            SharedPreferenceUtils.putBooleanValue(SharedPreferenceUtils.HAS_REQUEST_PHONE_STATE_PERMISSION, true)
        }
    }
}
