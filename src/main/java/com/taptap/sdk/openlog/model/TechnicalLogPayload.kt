/*
 * Describes one technical log event; serialization skips properties, while toMap adds them as a
 * JSON string under "args" beside the tapsdk_ keys.
 */
package com.taptap.sdk.openlog.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.json.JSONObject

@Serializable
internal data class TechnicalLogPayload(
    val action: String,
    @SerialName("tapsdk_project") val project: String,
    @SerialName("tapsdk_version") val version: String,
    @Transient val properties: Map<String, String> = emptyMap()
) {
    /**
     * An empty properties map still yields "args" as "{}".
     */
    fun toMap(): Map<String, Any> = mapOf(
        "action" to action,
        "args" to JSONObject(properties).toString(),
        "tapsdk_project" to project,
        "tapsdk_version" to version,
    )
}
