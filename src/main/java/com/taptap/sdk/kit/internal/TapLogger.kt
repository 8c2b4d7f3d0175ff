/*
 * Thin logging wrappers that forward tag and message to android.util.Log at four levels.
 */
package com.taptap.sdk.kit.internal

import android.util.Log

/**
 * The SDK's log, written to android.util.Log.
 */
object TapLogger {

    @JvmStatic
    fun logd(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun logi(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun logw(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun loge(tag: String, message: String? = null, throwable: Throwable? = null) {
        // A null message is written as an empty string; a throwable's stack trace is appended.
        Log.e(tag, message ?: "", throwable)
    }
}
