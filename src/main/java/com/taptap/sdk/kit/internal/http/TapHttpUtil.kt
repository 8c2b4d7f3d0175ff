/*
 * Random strings drawn with SecureRandom from 62 letters and digits; 32 characters, as in a login
 * state, give about 190 bits.
 */
package com.taptap.sdk.kit.internal.http

import java.security.SecureRandom

object TapHttpUtil {
    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private val random = SecureRandom()

    /**
     * Random letters and digits, e.g. a PKCE code verifier.
     */
    fun getRandomString(length: Int): String =
        String(CharArray(length) { CHARS[random.nextInt(CHARS.length)] })
}
