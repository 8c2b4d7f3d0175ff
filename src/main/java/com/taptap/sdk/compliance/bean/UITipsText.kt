/*
 * Pairs serializable allow and reject tip texts; either is null when absent.
 */
package com.taptap.sdk.compliance.bean

import kotlinx.serialization.Serializable

@Serializable
internal data class UITipsText(
    val allow: TipsDesc? = null,
    val reject: TipsDesc? = null
)
