package com.taptap.sdk.kit.internal.poller

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow

/**
 * Runs a block again and again until stopped or its strategy says no; build one with Poller.create.
 */
interface Poller<T> {
    val pollerStateFlow: StateFlow<PollerState<T>>

    val isPolling: Boolean

    fun startPoll(pollBlock: suspend () -> T): Job

    fun stopPoll()

    fun canPoll(): Boolean

    companion object
}
