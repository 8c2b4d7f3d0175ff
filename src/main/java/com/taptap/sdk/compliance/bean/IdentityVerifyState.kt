package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 实名认证返回的状态
 * verifyState 实名状态
 * accessToken 防沉迷会话ID
 * ageLimit 年龄
 */
@Serializable
data class IdentityVerifyState(
    @SerialName("status")
    var verifyState: String = "failed",
    @SerialName("anti_addiction_token")
    var accessToken: String = "",
    @SerialName("age_limit")
    var ageLimit: Int = 0,
)
