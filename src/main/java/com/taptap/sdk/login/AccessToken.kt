package com.taptap.sdk.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A MAC token: kid names it, macKey signs the requests made with it (see CodeUtil).
 */
@Serializable
data class AccessToken(
    val kid: String,
    @SerialName("mac_key")
    val macKey: String,
)
