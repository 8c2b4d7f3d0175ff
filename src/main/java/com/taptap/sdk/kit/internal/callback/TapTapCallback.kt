/*
 * A generic result callback: success carries the result, failure carries a TapTapException, or the
 * call is cancelled.
 */
package com.taptap.sdk.kit.internal.callback

import com.taptap.sdk.kit.internal.exception.TapTapException

/**
 * Result of an SDK call: exactly one of the three is called.
 */
interface TapTapCallback<T> {
    fun onSuccess(result: T)

    fun onFail(exception: TapTapException)

    fun onCancel()
}
