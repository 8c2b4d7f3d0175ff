/*
 * The game's client credentials and region; region defaults to CN.
 */
package com.taptap.sdk.initializer.api.option

import com.taptap.sdk.initializer.api.model.RegionType

class TapTapSdkOptions(
    val clientId: String,
    val clientToken: String,
    val region: RegionType = RegionType.CN,
)
