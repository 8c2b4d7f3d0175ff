/*
 * A polling contract and its factory. Poller.create builds a PollerImpl from a scope, an interval
 * and a strategy; the strategy defaults to polling forever.
 */
package com.taptap.sdk.kit.internal.poller

import com.taptap.sdk.kit.internal.poller.strategy.IPollerStrategy
import com.taptap.sdk.kit.internal.poller.strategy.InfiniteStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow

/**
 * Runs a block again and again until stopped or its strategy says no; build one with Poller.create.
 */
interface Poller<T> {
    val pollerStateFlow: StateFlow<PollerState<T>>

    val isPolling: Boolean

    /**
     * The returned Job lets the caller wait on or cancel the run.
     */
    fun startPoll(pollBlock: suspend () -> T): Job

    fun stopPoll()

    fun canPoll(): Boolean

    /**
     * Empty, but it lets create be called as Poller.create(...).
     */
    companion object
}

/**
 * Builds a PollerImpl from the Poller companion. Unlike the constructor, pollInterval has no
 * default here and must be passed.
 */
fun <T> Poller.Companion.create(
    coroutineScope: CoroutineScope,
    pollInterval: Long,
    pollStrategy: IPollerStrategy = InfiniteStrategy(),
): Poller<T> = PollerImpl(
    coroutineScope = coroutineScope,
    pollInterval = pollInterval,
    pollStrategy = pollStrategy
)
