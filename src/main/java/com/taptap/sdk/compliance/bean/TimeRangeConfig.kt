package com.taptap.sdk.compliance.bean

import kotlinx.serialization.Serializable

/**
 * Today's range in which minors may play, in epoch seconds of the server's clock; end excluded.
 */
@Serializable
data class TimeRangeConfig(
    val start: Long = 0,
    val end: Long = 0,
)
