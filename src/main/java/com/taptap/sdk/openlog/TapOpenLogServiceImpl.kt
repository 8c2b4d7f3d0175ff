/*
 * A @Service implementation of OpenLogService. login records the open id that later reports belong
 * to, and logout clears it. Each step is logged through TapLogger.
 */
package com.taptap.sdk.openlog

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.openlog.model.UserLoginInfo
import com.taptap.sdk.servicemanager.annotation.Service

/**
 * Keeps the open id that log reports belong to. No log server is reachable here, so the reports
 * are written through TapLogger.
 */
@Service
class TapOpenLogServiceImpl : OpenLogService {

    /**
     * Null before the first login and after logout. Only this class can change it.
     */
    internal var userLoginInfo: UserLoginInfo? = null
        private set

    override fun login(openId: String) {
        userLoginInfo = UserLoginInfo(openId)
        TapLogger.logi(TAG, "login openId=$openId")
    }

    override fun logout() {
        // Logged before clearing, so the message names the departing open id. It prints null if
        // logout comes without a login.
        TapLogger.logi(TAG, "logout openId=${userLoginInfo?.openId}")
        userLoginInfo = null
    }

    companion object {
        private const val TAG = "TapOpenLog"
    }
}
