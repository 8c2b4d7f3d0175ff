/*
 * Serializable request body that pairs a platform string with a metadata string.
 */
package com.taptap.sdk.gid.data.request

import kotlinx.serialization.Serializable

@Serializable
internal data class DeviceRequest(
    val platform: String,
    val metadata: String
)
