/*
 * Carries a payment check result decoded from JSON, where the allow key fills status and absent
 * keys mean false or empty text.
 */
package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckPaymentResult(
    @SerialName("allow")
    var status: Boolean = false,
    var title: String = "",
    var description: String = ""
)
