/*
 * Closed set of trigger kinds; only NewEvent carries data, an Event.
 */
package com.taptap.sdk.db.data.model

sealed class EventTrigger {
    object OnForeground : EventTrigger()
    object FlushQueue : EventTrigger()
    data class NewEvent(val event: Event) : EventTrigger()
}
