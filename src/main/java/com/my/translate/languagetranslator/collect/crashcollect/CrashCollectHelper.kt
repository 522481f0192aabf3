/*
 * Tells the main process from the others by reading the current process's name from /proc and
 * comparing it with the package name; getProcessName feeds isUploadProcess, and nothing is kept
 * between calls.
 */
package com.my.translate.languagetranslator.collect.crashcollect

import android.content.Context
import android.os.Process
import android.text.TextUtils
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

class CrashCollectHelper {
  companion object {
    // Tencent bausly
    val BUGLY_APP_ID = "YOUR_BUGLY_APP_ID"

    // Crash reporting is not initialised here.
    fun init(context: Context) {
    }

    /**
     * 判断当前运行的是否是主进程
     * @param context
     * @return 是返回true,不是返回false
     */
    private fun isUploadProcess(context: Context): Boolean {
      val mainProcessName: String = context.getPackageName()
      // A null name, from any failed read, counts as the main process.
      val nowProcessName: String? =
          getProcessName(Process.myPid())

      //如果等于主进程名字，则是主进程
      return nowProcessName == null || nowProcessName == mainProcessName
    }


    /**
     * 通过进程ID获得进程名
     * @param pId
     * @return 如果是主进程名，则是包名，如果为子进程，返回值为 包名:子进程名
     */
    private fun getProcessName(pId: Int): String? {
      var reader: BufferedReader? = null
      return try {
        reader =
            BufferedReader(FileReader("/proc/$pId/cmdline"))
        var processName: String? = reader.readLine()
        if (processName != null && !TextUtils.isEmpty(processName)) {
          processName = processName.trim { it <= ' ' }
        }
        processName
      } catch (throwable: Throwable) {
        throwable.printStackTrace()
        null
      } finally {
        try {
          // Closed in finally so the reader is released even when reading throws.
          reader?.close()
        } catch (exception: IOException) {
          exception.printStackTrace()
        }
      }
    }
  }
}
