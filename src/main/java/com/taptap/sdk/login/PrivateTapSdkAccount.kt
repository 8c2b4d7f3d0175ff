/*
 * Decodes a login account holding two tokens and maps it into a TapTapAccount.
 */
package com.taptap.sdk.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both tokens are required keys; any missing string field decodes as an empty string.
 */
@Serializable
data class PrivateTapSdkAccount(
    @SerialName("access_token")
    val accessToken: AccessToken,
    @SerialName("sdk_token")
    val sdkToken: AccessToken,
    @SerialName("openid")
    val openId: String = "",
    @SerialName("unionid")
    val unionId: String = "",
    val name: String = "",
    val avatar: String = "",
    val email: String = "",
) {
    /**
     * Drops sdkToken; empty-string defaults arrive as non-null values.
     */
    fun convertAsTapTapAccount(): TapTapAccount =
        TapTapAccount(accessToken, openId, unionId, name, avatar, email)
}
