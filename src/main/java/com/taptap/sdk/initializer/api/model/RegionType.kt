/*
 * The SDK's region; options default to CN, and login requests carry it.
 */
package com.taptap.sdk.initializer.api.model

enum class RegionType {
    CN,
    GLOBAL,
}
