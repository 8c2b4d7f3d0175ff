/*
 * Holds identity-verification data for kotlinx.serialization, with three snake_case keys mapped by
 * SerialName.
 */
package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to null, or to empty text for name and phoneNumber.
 */
@Serializable
data class IdentityVerifyInfo(
    @SerialName("identify_state")
    var identifyState: Int? = null,
    @SerialName("id_card")
    var idCard: String? = null,
    @SerialName("anti_addiction_token")
    val antiAddictionToken: String? = null,
    var name: String = "",
    var phoneNumber: String = "",
)
