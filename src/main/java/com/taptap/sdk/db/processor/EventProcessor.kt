/*
 * Holds only Config, the settings of the persisted event queue: its file, its byte limit and its
 * event count.
 */
package com.taptap.sdk.db.processor

import android.content.Context

class EventProcessor {

    /**
     * Where and how many events are kept: the queue file under filesDir, its largest size in
     * bytes and the number of events held.
     */
    data class Config(
        val context: Context,
        val fileName: String,
        val maxSize: Long,
        val eventQueueCapacity: Int,
    )
}
