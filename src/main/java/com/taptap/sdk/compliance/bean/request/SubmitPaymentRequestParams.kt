package com.taptap.sdk.compliance.bean.request

import kotlinx.serialization.Serializable

/**
 * 提交支付金额参数
 * @param amount Int
 */
@Serializable
data class SubmitPaymentRequestParams(val amount: Int)
