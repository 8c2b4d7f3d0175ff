/*
 * Holds a serializable title and description; missing fields default to empty strings.
 */
package com.taptap.sdk.compliance.bean

import kotlinx.serialization.Serializable

@Serializable
internal data class TipsDesc(
    val title: String? = "",
    val description: String? = ""
)
