/*
 * Process-wide LruCache singleton whose budget is one eighth of the VM heap limit, counted in
 * kilobytes, and which getInstance builds lazily with double-checked locking. Each entry is
 * weighed by the combined string lengths of its key and value, divided by 1024.
 */
package com.my.translate.languagetranslator.cache

import android.util.LruCache

class MemoryCache :LruCache<Any, Any> {

    override fun sizeOf(key: Any?, value: Any?): Int {
        if(key!=null&&value!=null){
            // Integer division: a 10-char key with a 3000-char value gives 3010 / 1024 = 2, and
            // any pair under 1024 chars in total weighs 0.
            return ((key.toString().length + value.toString().length) / 1024)
        }else{
            return super.sizeOf(key, value)
        }

    }

    private constructor( maxSize: Int) : super(maxSize)


    companion object {
        private var memoryCache:MemoryCache? =null
        fun getInstance():MemoryCache{
            if(memoryCache==null){
                synchronized(MemoryCache::class.java){
                    if(memoryCache==null){
                        // maxMemory is in bytes; maxSize is kept in KB, the units sizeOf counts.
                        val memoryClass = (Runtime.getRuntime().maxMemory() / 1024).toInt()
                        val cacheSize = memoryClass/ 8 // 该缓存大小是每个应用程序最大可用内存的1/8
                        memoryCache = MemoryCache(cacheSize)
                    }
                }
            }
            return memoryCache!!
        }
    }
}
