/*
 * Poll lifecycle states; only InProgress carries a value, the latest polled result.
 */
package com.taptap.sdk.kit.internal.poller

sealed class PollerState<out T> {
    data class InProgress<R>(val result: R) : PollerState<R>()

    object Cancelled : PollerState<Nothing>()

    object Initial : PollerState<Nothing>()

    object Completed : PollerState<Nothing>()
}
