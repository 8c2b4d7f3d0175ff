/*
 * Carries a user's login identity, serialized as open_id plus an optional tds_user_id defaulting
 * to null.
 */
package com.taptap.sdk.openlog.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class UserLoginInfo(
    @SerialName("open_id") val openId: String,
    @SerialName("tds_user_id") val tdsUserId: String? = null
)
