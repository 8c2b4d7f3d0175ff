/*
 * Runs a suspend block repeatedly in the given scope, waiting pollInterval milliseconds between
 * runs until the strategy or stopPoll ends it. startPoll launches the loop and publishes each
 * result as InProgress on a state flow. A completion handler then records Cancelled or Completed
 * and calls stopPoll. canPoll joins the polling flag with the strategy's verdict on the time
 * counted so far.
 */
package com.taptap.sdk.kit.internal.poller

import com.taptap.sdk.kit.internal.poller.strategy.IPollerStrategy
import com.taptap.sdk.kit.internal.poller.strategy.InfiniteStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

internal class PollerImpl<T>(
    private val coroutineScope: CoroutineScope,
    private val pollInterval: Long = 300,
    private val pollStrategy: IPollerStrategy = InfiniteStrategy(),
) : Poller<T> {

    private val _pollerStateFlow = MutableStateFlow<PollerState<T>>(PollerState.Initial)
    override val pollerStateFlow: StateFlow<PollerState<T>>
        get() = _pollerStateFlow

    private var pollerJob: Job? = null
    /**
     * Sum of the intervals waited in the current poll; startPoll resets it and the strategy checks
     * it.
     */
    private var elapsedPollTime: Long = 0L
    private var polling: Boolean = false

    override val isPolling: Boolean
        get() = polling

    @OptIn(InternalCoroutinesApi::class)
    override fun startPoll(pollBlock: suspend () -> T): Job {
        polling = true
        elapsedPollTime = 0L
        val job = coroutineScope.launch {
            // Checked before the first call, so a poll that is stopped or refused by the strategy
            // before starting never runs the block.
            if (!this@launch.isActive || !canPoll()) {
                _pollerStateFlow.value = PollerState.Completed
                return@launch
            }
            var result: T = pollBlock()
            while (true) {
                _pollerStateFlow.value = PollerState.InProgress(result)
                // Counted before the delay, so after three results at 300 the strategy sees 900
                // when deciding on a fourth.
                elapsedPollTime += pollInterval
                delay(pollInterval)
                if (!this@launch.isActive || !canPoll()) {
                    _pollerStateFlow.value = PollerState.Completed
                    return@launch
                } else {
                    result = pollBlock()
                }
            }
        }
        // invokeImmediately runs this at once if the job has already ended. Cancellation turns the
        // state to Cancelled, and stopPoll clears polling, unless a newer poll has started since:
        // that one's state and job stay as they are.
        pollerJob = job
        job.invokeOnCompletion(onCancelling = false, invokeImmediately = true) { throwable ->
            if (pollerJob != null && pollerJob !== job) return@invokeOnCompletion
            // An exception from the block that is not a cancellation also ends here as Completed,
            // and a normal finish sets Completed again.
            _pollerStateFlow.value = when (throwable) {
                is CancellationException -> PollerState.Cancelled
                else -> PollerState.Completed
            }
            stopPoll()
        }
        return job
    }

    override fun stopPoll() {
        polling = false
        pollerJob?.cancel()
        pollerJob = null
    }

    /**
     * False once stopPoll runs, whatever the strategy says.
     */
    override fun canPoll(): Boolean = polling && pollStrategy.canPoll(
        pollInterval = pollInterval,
        elapsedPollTime = elapsedPollTime
    )
}
