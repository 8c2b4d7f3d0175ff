/*
 * Holds a decoded id, while updatedAt is left out of serialization and takes the construction time
 * in milliseconds.
 */
package com.taptap.sdk.gid.data.response

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
internal data class Gid(
    val id: String,

    @Transient
    val updatedAt: Long = System.currentTimeMillis(),
)
