package com.taptap.sdk.db.data.model

import java.io.Serializable

/**
 * One analytics event as queued and persisted by PersistentQueue.
 */
data class Event(
    val name: String,
    val properties: Map<String, String> = emptyMap(),
    val timestamp: Long = System.currentTimeMillis(),
) : Serializable
