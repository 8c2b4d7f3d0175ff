/*
 * Serializable login request body; the code verifier, redirect URI, session id and session type
 * are written under snake_case JSON keys.
 */
package com.taptap.sdk.login.impl.data.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val code: String,
    @SerialName("code_verifier")
    val codeVerifier: String,
    @SerialName("redirect_uri")
    val redirectUri: String,
    @SerialName("session_id")
    val sessionId: String,
    @SerialName("session_type")
    val sessionType: String,
    val info: String
)
