/*
 * Builds and sends compliance requests through one shared OkHttp client. get or postJson creates a
 * ComplianceRequest, and the caller adds queries, headers and a body. start then runs the call on
 * the IO dispatcher and unwraps the answer's envelope. Every answer, failed or not, updates
 * serverTime, which checkPlay reads as the current time.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.common.network.data.response.BaseResponse
import com.taptap.sdk.common.network.data.response.ErrResponse
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

internal fun getNetApi(): TapComplianceNetApi = TapComplianceNetApi

/**
 * JSON calls to the compliance server. The system property `tapsdk.server`, when set, replaces the
 * host; it is read at each call.
 */
internal object TapComplianceNetApi {
    /**
     * One client for every request, so connections are pooled and reused.
     */
    private val client = OkHttpClient()

    /** The server's clock (epoch seconds) from the last answer's envelope. */
    @Volatile
    var serverTime: Long = 0

    fun get(url: String) = ComplianceRequest("GET", url)

    fun postJson(url: String) = ComplianceRequest("POST", url)

    internal class ComplianceRequest(private val method: String, private val url: String) {
        // Insertion-ordered, so parameters and headers go out in the order they were added; adding
        // a key again replaces its value.
        private val queries = LinkedHashMap<String, String?>()
        private val headers = LinkedHashMap<String, String?>()
        private var body: JSONObject? = null

        fun addQuery(key: String, value: String?) {
            queries[key] = value
        }

        fun addHeader(key: String, value: String?) {
            headers[key] = value
        }

        fun addBody(body: JSONObject) {
            this.body = body
        }

        /**
         * Sends the request; the envelope's data goes through [parse]. A failed call, an error
         * envelope or data that [parse] turns into null gives a failure.
         */
        suspend fun <T> start(parse: (JsonObject?) -> T?): Result<T> = withContext(Dispatchers.IO) {
            runCatching {
                // The path given to get or postJson is resolved against this base like a relative
                // link. Behind a trailing '/' the path is appended; otherwise it replaces the
                // base's last segment.
                val base = System.getProperty("tapsdk.server") ?: when (TapComplianceInternal.options?.region) {
                    RegionType.GLOBAL -> "https://api.prod-global.example/"
                    else -> "https://api.prod-cn.example/"
                }
                val httpUrl = base.toHttpUrl().resolve(url)!!.newBuilder().apply {
                    queries.forEach { (k, v) -> addQueryParameter(k, v) }
                }.build()
                val request = Request.Builder().url(httpUrl).apply {
                    // Headers with a null value are left out. A POST with no body sends an empty
                    // JSON object, and a GET never sends a body.
                    headers.forEach { (k, v) -> if (v != null) header(k, v) }
                    if (method == "POST") {
                        post((body ?: JSONObject()).toString().toRequestBody("application/json".toMediaType()))
                    }
                }.build()
                client.newCall(request).execute().use { response ->
                    val envelope = TapJson.json.decodeFromString(BaseResponse.serializer(), response.body!!.string())
                    // Taken before the success check, so an error answer still moves the clock.
                    serverTime = envelope.now.toLong()
                    if (!envelope.success) {
                        val err = TapJson.json.decodeFromJsonElement(ErrResponse.serializer(), envelope.data)
                        throw IOException("${err.error}: ${err.description}")
                    }
                    // Data that is not a JSON object reaches parse as null. runCatching turns
                    // every exception here, the IOExceptions included, into a failed Result.
                    parse(envelope.data as? JsonObject) ?: throw IOException("Undecodable data: ${envelope.data}")
                }
            }
        }
    }
}
