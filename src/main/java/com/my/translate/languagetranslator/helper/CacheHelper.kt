package com.my.translate.languagetranslator.helper

import com.my.translate.languagetranslator.cache.MemoryCache

/**
 * Translations kept in memory, by source text.
 */
object CacheHelper {

    fun get(key: String): String? = MemoryCache.getInstance().get(key) as String?

    fun put(key: String, value: String) {
        MemoryCache.getInstance().put(key, value)
    }
}
