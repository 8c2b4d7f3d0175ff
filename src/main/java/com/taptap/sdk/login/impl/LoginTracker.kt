/*
 * Login tracking that only writes log lines, each tagged with the function name and the session
 * id.
 */
package com.taptap.sdk.login.impl

import com.taptap.sdk.kit.internal.TapLogger

/**
 * Records the steps of a login. No tracking server is here, so each event is written to the log.
 */
internal object LoginTracker {
    private const val TAG = "LoginTracker"

    fun trackFuncStart(func: String, sessionId: String) {
        TapLogger.logi(TAG, "$func start session=$sessionId")
    }

    fun trackLoginStart(func: String, sessionId: String, params: Map<String, String>) {
        TapLogger.logi(TAG, "$func login_start session=$sessionId $params")
    }

    /**
     * Takes no session argument: trackInfo is the JSON that LoginRequestBuilder builds, which
     * already holds session_id and login_type.
     */
    fun trackAuthCode(trackInfo: String) {
        TapLogger.logi(TAG, "auth_code $trackInfo")
    }

    fun trackSuccess(func: String, sessionId: String, params: Map<String, String>) {
        TapLogger.logi(TAG, "$func success session=$sessionId $params")
    }

    fun trackCancel(func: String, sessionId: String, params: Map<String, String>) {
        TapLogger.logi(TAG, "$func cancel session=$sessionId $params")
    }

    /**
     * The only failure entry; it logs at warning level while the others use info.
     */
    fun trackFail(func: String, sessionId: String, params: Map<String, String>, code: Int, message: String?) {
        TapLogger.logw(TAG, "$func fail session=$sessionId $params code=$code message=$message")
    }
}
