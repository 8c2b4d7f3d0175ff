/*
 * The SDK's base exception, carrying only a message.
 */
package com.taptap.sdk.kit.internal.exception

open class TapTapException(message: String) : Exception(message)
