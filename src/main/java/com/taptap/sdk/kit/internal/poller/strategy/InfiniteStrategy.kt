/*
 * A strategy that always allows another poll.
 */
package com.taptap.sdk.kit.internal.poller.strategy

/**
 * Never ends polling by itself.
 */
class InfiniteStrategy : IPollerStrategy {
    override fun canPoll(pollInterval: Long, elapsedPollTime: Long): Boolean = true
}
