/*
 * Application subclass that publishes itself and its context in static fields for the rest of the
 * app. It starts the Audience Network SDK on the main thread and sets up the other helpers on a
 * new background thread.
 */
package com.my.translate.languagetranslator

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.facebook.ads.AudienceNetworkAds
import com.my.translate.languagetranslator.clipboard.ClipBoardHelper
import com.my.translate.languagetranslator.collect.crashcollect.CrashCollectHelper
import com.my.translate.languagetranslator.collect.dataanalysis.DataAnalysisHelper
import com.my.translate.languagetranslator.floatball.FloatBallHelper

class TranslateApp : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        application = this
        AudienceNetworkAds.initialize(this)
        // The helpers are set up one after another on this thread, so code that runs right after
        // onCreate may find them not yet ready.
        Thread {
            FloatBallHelper.init()
            DataAnalysisHelper.init()
            CrashCollectHelper.init(this@TranslateApp)
            ClipBoardHelper.init()
        }.start()
    }

    /**
     * MultiDex is installed here, before onCreate, so classes in secondary dex files can be
     * loaded.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    companion object {
        lateinit var application: TranslateApp

        var appContext: Context? = null
            private set
    }
}
