/*
 * A plain enum of two constants with no fields or methods.
 */
package com.taptap.sdk.common.oaid.version

/**
 * Versions of the vendor OAID SDK.
 */
enum class Versions {
    V_1_0_22,
    V_1_0_23,
}
