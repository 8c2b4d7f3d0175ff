package com.taptap.sdk.compliance.bean.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 升级Token请求参数
 * @param v1Token String?
 */
@Serializable
data class UpgradeTokenRequestParams(@SerialName("anti_addiction_token_v1") val v1Token: String? = null)
