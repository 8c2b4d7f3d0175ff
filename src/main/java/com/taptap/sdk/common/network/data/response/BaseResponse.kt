/*
 * Holds a decoded network response body, keeping data as raw JSON for callers to decode later.
 */
package com.taptap.sdk.common.network.data.response

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * 网络请求返回信息Body
 */
@Serializable
data class BaseResponse(
    val success: Boolean,
    val now: Int,
    val data: JsonElement
) {
    /**
     * Prints all three fields, with data rendered as its JSON text.
     */
    override fun toString(): String {
        return "BaseResponse(success=$success, now=$now, data=$data)"
    }
}
