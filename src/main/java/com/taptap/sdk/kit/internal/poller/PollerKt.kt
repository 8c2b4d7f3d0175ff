@file:JvmName("PollerKt")

package com.taptap.sdk.kit.internal.poller

import com.taptap.sdk.kit.internal.poller.strategy.IPollerStrategy
import com.taptap.sdk.kit.internal.poller.strategy.InfiniteStrategy
import kotlinx.coroutines.CoroutineScope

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
