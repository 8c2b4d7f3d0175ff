package com.taptap.sdk.compliance.bean.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 需要认证的参数
 * @param name String
 * @param idCard String
 */
@Serializable
data class IdentityVerifyRequestParams(
    val name: String = "",
    @SerialName("idcard") val idCard: String = "",
)
