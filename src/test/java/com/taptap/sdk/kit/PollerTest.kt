/*
 * Checks Poller on the Default dispatcher: a strategy ends polling, stopPoll cancels it, and a
 * poll started right after a stop is not cut short by the old job. startPoll returns the polling
 * Job, while pollerStateFlow and isPolling report its state. The tests run on real time, so counts
 * are exact only where the strategy fixes them and are bounds elsewhere.
 */
package com.taptap.sdk.kit

import com.taptap.sdk.kit.internal.poller.Poller
import com.taptap.sdk.kit.internal.poller.PollerState
import com.taptap.sdk.kit.internal.poller.create
import com.taptap.sdk.kit.internal.poller.strategy.IPollerStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PollerTest {

    @Test
    fun pollsUntilTheStrategySaysNo() = runBlocking {
        // allows polling while less than 30 ms have elapsed: polls at 0, 10 and 20
        val poller = Poller.create<Int>(CoroutineScope(Dispatchers.Default), 10, object : IPollerStrategy {
            override fun canPoll(pollInterval: Long, elapsedPollTime: Long) = elapsedPollTime < 30
        })
        var count = 0
        poller.startPoll { ++count }.join()
        assertEquals(3, count)
        assertEquals(PollerState.Completed, poller.pollerStateFlow.value)
        assertFalse(poller.isPolling)
    }

    @Test
    fun pollsUntilStopped() = runBlocking {
        // Without a strategy the poller keeps going until stopPoll is called.
        val poller = Poller.create<Int>(CoroutineScope(Dispatchers.Default), 10)
        var count = 0
        val job = poller.startPoll { ++count }
        // Waits for three polls so that polling is surely under way before it is stopped.
        while (count < 3) delay(5)
        assertTrue(poller.isPolling)
        assertTrue(poller.pollerStateFlow.value is PollerState.InProgress)
        poller.stopPoll()
        job.join()
        val stoppedAt = count
        // An unchanged count over 50 ms, five intervals, shows that no poll ran after the
        // cancellation.
        delay(50)
        assertEquals(stoppedAt, count)
        assertEquals(PollerState.Cancelled, poller.pollerStateFlow.value)
        assertFalse(poller.isPolling)
    }

    @Test
    fun aPollStartedRightAfterAStopKeepsPolling() = runBlocking {
        val poller = Poller.create<Int>(CoroutineScope(Dispatchers.Default), 10)
        val stopped = poller.startPoll { 0 }
        poller.stopPoll()
        var count = 0
        val job = poller.startPoll { ++count }
        // Joining the stopped job first ensures its cancellation has finished before the new poll
        // is checked.
        stopped.join()
        delay(100)
        assertTrue(job.isActive)
        assertTrue(poller.isPolling)
        // At a 10 ms interval, 100 ms allows about ten polls; more than two shows that polling
        // went on.
        assertTrue(count > 2)
        assertTrue(poller.pollerStateFlow.value is PollerState.InProgress)
        // Stops the poll so that it does not keep running on the Default dispatcher after the
        // test.
        poller.stopPoll()
    }
}
