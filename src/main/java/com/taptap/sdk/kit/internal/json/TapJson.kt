/*
 * One shared Json instance that ignores unknown keys when decoding.
 */
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    /**
     * Server answers may carry fields the SDK does not model.
     */
    val json: Json = Json { ignoreUnknownKeys = true }
}
