/*
 * Stateless helpers. One signs a request into a MAC Authorization header value built from the
 * url's parts, a timestamp and a random nonce. The other turns a PKCE verifier into its S256
 * challenge.
 */
package com.taptap.sdk.login.impl.utils

import android.util.Base64
import com.taptap.sdk.kit.internal.http.TapHttpUtil
import java.net.URI
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * MAC token authorization (OAuth 2.0 MAC tokens) and the PKCE code challenge.
 */
internal object CodeUtil {

    /**
     * `MAC id="kid",ts="..",nonce="..",mac=".."`, where mac is the HMAC-SHA1, keyed with macKey,
     * of "ts\nnonce\nMETHOD\npath?query\nhost\nport\n\n".
     */
    fun getAuthorization(url: String, method: String, kid: String, macKey: String): String {
        val uri = URI(url)
        // The timestamp is in whole seconds, not milliseconds.
        val ts = (System.currentTimeMillis() / 1000).toString()
        // A new nonce on every call, so two headers for the same request differ.
        val nonce = TapHttpUtil.getRandomString(16)
        // Example: a plain https url signs port 443, http signs 80, and an explicit port 8080
        // signs 8080.
        val port = if (uri.port != -1) uri.port else if (uri.scheme == "https") 443 else 80
        // Example: a url with no path signs "/", and a url ending in /a?b=1 signs "/a?b=1". The
        // raw forms keep any percent-encoding as it was sent.
        val path = (uri.rawPath?.ifEmpty { "/" } ?: "/") + (uri.rawQuery?.let { "?$it" } ?: "")
        // The method is uppercased, so "get" and "GET" sign the same text.
        val mac = sign(macKey, "$ts\n$nonce\n${method.uppercase()}\n$path\n${uri.host}\n$port\n\n")
        return "MAC id=\"$kid\",ts=\"$ts\",nonce=\"$nonce\",mac=\"$mac\""
    }

    /**
     * S256 challenge of a PKCE verifier: base64url of its SHA-256, without padding.
     */
    fun getCodeChallenge(codeVerifier: String): String {
        // Kotlin's toByteArray uses UTF-8.
        val digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray())
        return Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    private fun sign(key: String, text: String): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA1"))
        // Standard Base64 with padding, unlike the URL-safe, unpadded challenge.
        return Base64.encodeToString(mac.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
