/*
 * Adapts a TapTapAccount callback to a caller's untyped callback. Failure and cancel are forwarded
 * untouched; on success the account is encoded to JSON when String was requested, passed on when
 * the requested type is a supertype of TapTapAccount, and any other type raises an exception.
 */
package com.taptap.sdk.login.impl.service

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.TapTapAccount
import kotlinx.serialization.encodeToString

internal class LoginServiceImplLoginWithScopesCallback(
    private val callback: TapTapCallback<Any>,
    private val returnType: Class<*>
) : TapTapCallback<TapTapAccount> {
    override fun onFail(exception: TapTapException) {
        callback.onFail(exception)
    }

    override fun onCancel() {
        callback.onCancel()
    }

    override fun onSuccess(result: TapTapAccount) {
        // Hands the account over as JSON text or as-is, depending on the requested type
        val converted: Any = when {
            // If encoding fails the error is logged and an empty string is delivered, so onSuccess
            // still fires.
            returnType == String::class.java -> {
                val json = TapJson.json
                try {
                    json.encodeToString(result)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                } ?: ""
            }
            // For example Any or TapTapAccount are accepted, while Int throws before the caller's
            // callback runs.
            !returnType.isAssignableFrom(TapTapAccount::class.java) ->
                throw IllegalArgumentException("Unsupported return type: ${returnType.name}")
            else -> result
        }
        callback.onSuccess(converted)
    }
}
