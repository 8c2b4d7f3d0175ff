/*
 * Decides from the interval and the elapsed time whether polling continues.
 */
package com.taptap.sdk.kit.internal.poller.strategy

interface IPollerStrategy {
    fun canPoll(pollInterval: Long, elapsedPollTime: Long): Boolean
}
