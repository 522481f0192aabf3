package com.my.translate.languagetranslator.helper

import java.security.MessageDigest

object EncryptHelper {

    /**
     * A one-way hash (SHA-256, lower-case hex) of the identifier.
     */
    fun encryptImei(imei: String?): String {
        val digest = MessageDigest.getInstance("SHA-256").digest((imei ?: "").toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }
}
