package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The game's compliance config: its minimum age and the local rules.
 */
@Serializable
internal data class ComplianceConfig(
    @SerialName("age_limit")
    val ageLimit: Int = 0,
    val local: Local = Local(),
)
