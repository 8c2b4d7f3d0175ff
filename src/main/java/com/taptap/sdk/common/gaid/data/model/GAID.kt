package com.taptap.sdk.common.gaid.data.model

/**
 * Google advertising id as the device reports it.
 */
data class GAID(
    val id: String?,
    val isLimitAdTrackingEnabled: Boolean,
)
