package com.my.translate.languagetranslator

class MainActivity : BaseAppCompatActivity() {
    companion object {
        /**
         * The text a new translation placeholder shows until its translation arrives.
         */
        var my_trasnlated: String? = null
    }
}
