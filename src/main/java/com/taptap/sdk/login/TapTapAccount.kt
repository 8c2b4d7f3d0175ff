/*
 * Serializable account record with snake_case keys for the token and IDs; name, avatar and email
 * may be null.
 */
package com.taptap.sdk.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TapTapAccount(
    @SerialName("access_token")
    val accessToken: AccessToken,
    @SerialName("openid")
    val openId: String,
    @SerialName("unionid")
    val unionId: String,
    val name: String?,
    val avatar: String?,
    val email: String?,
)
