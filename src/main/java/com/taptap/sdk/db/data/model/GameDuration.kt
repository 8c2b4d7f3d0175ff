/*
 * Serializable record of device duration and per-user durations, stored under keys userDurations
 * and userId.
 */
package com.taptap.sdk.db.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GameDuration(
    val deviceDuration: Long = 0L,
    @SerialName("userDurations")
    val users: List<User> = emptyList()
) {
    @Serializable
    data class User(
        @SerialName("userId")
        val id: String,
        val duration: Long
    )

    /**
     * Passes a shallow copy to reducer, so the users list reference is shared with this instance.
     */
    fun reduce(reducer: (GameDuration) -> GameDuration): GameDuration {
        return copy().let(reducer)
    }
}
