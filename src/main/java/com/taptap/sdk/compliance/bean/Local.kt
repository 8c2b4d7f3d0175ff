/*
 * Wraps an optional time range setting decoded from serialized data.
 */
package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing time_range key leaves timeRange null.
 */
@Serializable
data class Local(
    @SerialName("time_range")
    val timeRange: TimeRangeConfig? = null,
)
