/*
 * Serializable request body carrying the platform, the package name and a nullable package
 * signature, keyed as package_name and package_sign.
 */
package com.taptap.sdk.initializer.data.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class GateKeeperRequest(
    val platform: String,
    @SerialName("package_name")
    val packageName: String,
    @SerialName("package_sign")
    val packageSign: String?,
)
