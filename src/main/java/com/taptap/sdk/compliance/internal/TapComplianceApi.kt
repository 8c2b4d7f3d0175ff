/*
 * Sends the compliance service's GET and POST JSON requests through the shared network API and
 * decodes each JSON response into the caller's type. Both methods add the user_identifier and the
 * anti-addiction token from the current user before starting the request. They then parse the
 * reply inside the start callback, where null stands for an absent or undecodable body.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject

internal object TapComplianceApi {

    /**
     * Inline with a reified T so decodeFromJsonElement can see the concrete type at each call
     * site; useUserId false sends an empty user_identifier.
     */
    suspend inline fun <reified T> get(
        url: String,
        queries: Map<String, String?> = mutableMapOf(),
        headers: Map<String, String?> = mutableMapOf(),
        useUserId: Boolean = true
    ): Result<T> {
        return getNetApi().get(url).apply {
            queries.forEach { (k, v) ->
                addQuery(k, v)
            }
            headers.forEach { (k, v) ->
                addHeader(k, v)
            }
            // 为请求添加 user_identifier 参数
            addQuery("user_identifier", if (useUserId) TapComplianceInternal.userId else "")
            // 为请求添加 token
            addHeader("X-TAP-Anti-Addiction-Token", UserModel.currentUser?.accessToken ?: "")
        }.start { jsonObject: JsonObject? ->
            // 将响应解析为 T，失败时返回 null
            if (jsonObject != null) {
                try {
                    // A decode failure is logged and falls through to null rather than throwing
                    // out of the callback.
                    return@start TapJson.json.decodeFromJsonElement<T>(jsonObject)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                }
            }
            null
        }
    }

    suspend inline fun <reified T> post(
        url: String,
        queries: Map<String, String?> = mutableMapOf(),
        bodyJson: String? = null,
        useUserId: Boolean = true
    ): Result<T> {
        return getNetApi().postJson(url).apply {
            queries.forEach { (k, v) ->
                addQuery(k, v)
            }

            // An invalid bodyJson makes the JSONObject constructor throw a JSONException before
            // the request starts.
            val jsonBody = bodyJson?.let { JSONObject(it) } ?: JSONObject()
            // 为 body 添加 user_identifier 字段
            if(useUserId){
                // put replaces any user_identifier already in bodyJson, so {"user_identifier":"x"}
                // is sent with the current userId instead.
                jsonBody.put("user_identifier", TapComplianceInternal.userId)
            }else{
                jsonBody.put("user_identifier", "")
            }
            addBody(jsonBody)
            // 为请求添加 token
            addHeader("X-TAP-Anti-Addiction-Token", UserModel.currentUser?.accessToken ?: "")
        }.start { jsonObject: JsonObject? ->
            // 将响应解析为 T，失败时返回 null
            if (jsonObject != null) {
                try {
                    return@start TapJson.json.decodeFromJsonElement<T>(jsonObject)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                }
            }
            null
        }
    }
}
