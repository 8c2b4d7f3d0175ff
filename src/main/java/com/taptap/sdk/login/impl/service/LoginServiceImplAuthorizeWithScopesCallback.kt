/*
 * Adapts an AccessToken callback to a caller's untyped callback. Failure and cancel pass straight
 * through; on success the token becomes JSON text when String was requested, stays the token when
 * the requested type can hold it, and otherwise raises an exception.
 */
package com.taptap.sdk.login.impl.service

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.AccessToken
import kotlinx.serialization.encodeToString

internal class LoginServiceImplAuthorizeWithScopesCallback(
    private val callback: TapTapCallback<Any>,
    private val returnType: Class<*>
) : TapTapCallback<AccessToken> {
    override fun onFail(exception: TapTapException) {
        callback.onFail(exception)
    }

    override fun onCancel() {
        callback.onCancel()
    }

    override fun onSuccess(result: AccessToken) {
        // Hands the token over as JSON text or as-is, depending on the requested type
        val converted: Any = when {
            // A serialization error is logged and replaced by an empty string, so the caller still
            // receives a success.
            returnType == String::class.java -> {
                val json = TapJson.json
                try {
                    json.encodeToString(result)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                } ?: ""
            }
            // For example Any or AccessToken pass through unchanged, while Int throws instead of
            // calling back.
            !returnType.isAssignableFrom(AccessToken::class.java) ->
                throw IllegalArgumentException("Unsupported return type: ${returnType.name}")
            else -> result
        }
        callback.onSuccess(converted)
    }
}
