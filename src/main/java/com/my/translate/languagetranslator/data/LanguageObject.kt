/*
 * Maps each language's display label to a short language code such as "hi" or "zh-CN". Many labels
 * add a Latin spelling after a slash.
 */
package com.my.translate.languagetranslator.data

object LanguageObject {
     /**
      * A lookup needs the label exactly as written. mapOf keeps insertion order, so iteration
      * returns the languages in the order listed.
      */
     val languageMap: Map<String, String> = mapOf(
        "Hindī/हिन्दी" to "hi",
        "bāṅlā/বাংলা" to "bn",
        "తెలుగు" to "te",
        "मराठी/Marāṭh" to "mr",
        "தமிழ்/Tamiḻ" to "ta",
        "اُردُو/Urdū" to "ur",
        "ગુજરાતી/Gujarātī" to "gu",
        "ಕನ್ನಡ/kannaḍa" to "kn",
        "മലയാളം/malayāḷaṁ" to "ml",
        "ਪੰਜਾਬੀ/Punjabi" to "pa",
        "English" to "en",
        "中文" to "zh-CN",
        "Español/Castellano" to "es",
        "عربي/عربى" to "ar",
        "Bahasa Melayu" to "ms",
        "Português" to "pt",
        "ру́сский язы́к" to "ru",
        "le français" to "fr",
        "Deutsch" to "de",
        "هَوُسَ" to "ha",
        "にほんご" to "ja",
        "فارسی/Fârsî" to "fa",
        "kiswahili" to "sw",
        "Basa Jawa" to "jw",
        "ภาษาไทย" to "th"
    )
}
