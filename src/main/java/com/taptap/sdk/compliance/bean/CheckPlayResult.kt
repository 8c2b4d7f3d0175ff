/*
 * Carries a play-check reply decoded by kotlinx.serialization from snake_case keys.
 */
package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to zero or empty text.
 */
@Serializable
data class CheckPlayResult(
    @SerialName("remain_time")
    var remainTime: Int = 0,
    @SerialName("title")
    var title: String = "",
    @SerialName("description")
    var description: String = "",
)
