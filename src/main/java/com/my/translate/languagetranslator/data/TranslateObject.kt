/*
 * Holds recognized text, which may be null, together with the package name of the current app and
 * the current language, all fixed at construction.
 */
package com.my.translate.languagetranslator.data

class TranslateObject(text: String?, packgeName: String, language: String) {
    //识别的文本
    val text: String?
    //当前APP的包名
    val packgeName: String

    //当前语言
    val language: String

    init {
        this.text = text
        this.packgeName = packgeName
        this.language = language
    }
}
