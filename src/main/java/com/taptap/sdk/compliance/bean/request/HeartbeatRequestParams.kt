package com.taptap.sdk.compliance.bean.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 申报参数
 * @param sessionId String
 */
@Serializable
data class HeartbeatRequestParams(@SerialName("session_id") val sessionId: String = "")
