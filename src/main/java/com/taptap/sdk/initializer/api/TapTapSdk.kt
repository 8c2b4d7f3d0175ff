/*
 * Initialization entry. init stores the application context and options and registers the login,
 * authorization and open-log services with ServiceManager. It then starts LoginManager and
 * TapComplianceInternal, in that order. Only init can write the stored values; the rest of the SDK
 * reads them.
 */
package com.taptap.sdk.initializer.api

import android.content.Context
import com.taptap.sdk.common.services.AuthorizationService
import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.login.impl.core.LoginManager
import com.taptap.sdk.login.impl.service.AuthorizationServiceImpl
import com.taptap.sdk.login.impl.service.LoginServiceImpl
import com.taptap.sdk.openlog.TapOpenLogServiceImpl
import com.taptap.sdk.servicemanager.ServiceManager

/**
 * SDK entry: records the options, registers the services and starts the login and compliance modules.
 */
object TapTapSdk {

    @JvmStatic
    var options: TapTapSdkOptions? = null
        private set

    @JvmStatic
    var context: Context? = null
        private set

    @JvmStatic
    fun init(context: Context, options: TapTapSdkOptions) {
        // The application context outlives any activity passed in, so keeping it here holds no
        // activity.
        this.context = context.applicationContext
        // Set before the modules start, so TapSdkChecker reports the SDK as initialized from this
        // point on.
        this.options = options
        ServiceManager.registerService(LoginService::class.java, LoginServiceImpl())
        ServiceManager.registerService(AuthorizationService::class.java, AuthorizationServiceImpl())
        ServiceManager.registerService(OpenLogService::class.java, TapOpenLogServiceImpl())
        LoginManager.getInstance().init(context, options)
        TapComplianceInternal.init(context, options)
    }
}
