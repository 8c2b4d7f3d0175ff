/*
 * Maps an integer result to a constant. from scans the entries in order, and any code not listed
 * becomes UNKNOWN.
 */
package com.taptap.sdk.common.oaid

/**
 * Result codes of the vendor OAID SDK's InitSdk.
 */
enum class ErrorCode(val code: Int) {
    INIT_INFO_RESULT_OK(1008610),
    INIT_ERROR_MANUFACTURER_NOSUPPORT(1008611),
    INIT_ERROR_DEVICE_NOSUPPORT(1008612),
    INIT_ERROR_LOAD_CONFIGFILE(1008613),
    INIT_INFO_RESULT_DELAY(1008614),
    INIT_HELPER_CALL_ERROR(1008615),
    UNKNOWN(-1);

    companion object {
        fun from(code: Int): ErrorCode = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
