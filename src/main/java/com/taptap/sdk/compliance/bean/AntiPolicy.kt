/*
 * Holds policy settings decoded by kotlinx.serialization from snake_case JSON keys.
 */
package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys fall back to empty strings or zero, while explicit JSON nulls stay null.
 */
@Serializable
data class AntiPolicy(
    @SerialName("policy_active")
    val policyActive: String? = "",
    @SerialName("policy_model")
    val policyModel: String? = "",
    @SerialName("policy_heartbeat_interval")
    val policyHeartbeatInterval: Int? = 0
)
