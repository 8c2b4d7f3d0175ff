/*
 * Wraps LoginApiService: it builds the body for the code exchange and passes token refreshes
 * straight through.
 */
package com.taptap.sdk.login.impl.repository

import com.taptap.sdk.login.PrivateTapSdkAccount
import com.taptap.sdk.login.impl.data.request.LoginRequest

internal class LoginRepository(private val apiService: LoginApiService) {

    /**
     * A missing verifier or session id is sent as an empty string, not left out.
     */
    suspend fun loginWithCode(
        code: String,
        codeVerifier: String?,
        redirectUri: String,
        sessionId: String?,
        sessionType: String
    ): PrivateTapSdkAccount = apiService.loginWithCode(
        LoginRequest(code, codeVerifier ?: "", redirectUri, sessionId ?: "", sessionType, "")
    )

    /**
     * Refreshes the stored account's token; the request is signed with that token, so it fails
     * (invalid_grant) when the server no longer knows it.
     */
    suspend fun loginByToken(): PrivateTapSdkAccount = apiService.loginByToken()
}
