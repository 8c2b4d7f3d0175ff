/*
 * Describes an error response body with a numeric code, a message, an error string and a
 * description.
 */
package com.taptap.sdk.common.network.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The description property is read from the JSON key error_description, and all four keys are
 * required when decoding.
 */
@Serializable
data class ErrResponse(
    val code: Int,
    val msg: String,
    val error: String,
    @SerialName("error_description")
    val description: String
) {
    override fun toString(): String {
        return "ErrResponse(code=$code, msg=$msg, error=$error, description=$description)"
    }
}
