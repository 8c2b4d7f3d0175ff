/*
 * Tests the file-backed event queue and the billing parameter wrappers on the Robolectric
 * application. The queue test builds several PersistentQueue instances over one file, so every
 * assertion on a new instance checks what was written to disk.
 */
package com.taptap.sdk.db

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.taptap.sdk.db.biz.iap.lib2plus.QueryPurchaseHistoryParamsWrapper
import com.taptap.sdk.db.biz.iap.lib2plus.SkuDetailsParamsWrapper
import com.taptap.sdk.db.data.model.Event
import com.taptap.sdk.db.processor.EventProcessor
import com.taptap.sdk.db.storage.PersistentQueue
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DbFragmentsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun persistentQueueKeepsCapacityAndReloads() = runBlocking {
        // The last argument is the capacity. With 3, the first enqueue returns null and the fourth
        // returns the oldest event as evicted.
        val config = EventProcessor.Config(context, "events.bin", 64 * 1024, 3)
        val queue = PersistentQueue(config)
        val events = (1..4).map { Event("e$it", mapOf("n" to "$it")) }
        assertNull(queue.enqueue(events[0]))
        queue.enqueue(events[1])
        queue.enqueue(events[2])
        assertEquals(events[0], queue.enqueue(events[3]))
        assertEquals(3, queue.queueSize)

        val reloaded = PersistentQueue(config)
        // peek asks for more events than are stored and gets the three kept ones in insertion
        // order.
        assertEquals(events.drop(1), reloaded.peek(5))
        reloaded.removeAll(events.subList(1, 3))
        assertEquals(listOf(events[3]), PersistentQueue(config).peek(5))

        // a file that does not hold events is dropped
        File(context.filesDir, "events.bin").writeText("not events")
        // A file that cannot be read as events leaves a new queue empty instead of failing.
        assertEquals(0, PersistentQueue(config).queueSize)
    }

    @Test
    fun billingWrappersReturnNullWithoutTheBillingLibrary() {
        // With no billing library on the classpath, both wrappers give null instead of throwing.
        assertNull(SkuDetailsParamsWrapper().getSkuDetailsParams("inapp", listOf("sku")))
        assertNull(QueryPurchaseHistoryParamsWrapper().getQueryPurchaseHistoryParams("inapp"))
    }
}
