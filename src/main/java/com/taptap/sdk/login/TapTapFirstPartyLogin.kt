package com.taptap.sdk.login

import android.app.Activity
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.impl.core.LoginManager
import com.taptap.sdk.login.impl.data.model.LoginTypes

/**
 * TapTap First-Party Login API
 */
public object TapTapFirstPartyLogin {

    private const val TAG = "TapTapFirstPartyLogin"

    /**
     * Get the type of current login
     *
     * @param activity The current activity
     * @return The login type
     */
    @JvmStatic
    public fun getLoginType(activity: Activity): LoginTypes {
        return LoginManager.getInstance().getLoginType(activity)
    }

    /**
     * Perform TapTap first-party login
     *
     * @param scopes List of permission scopes to request
     * @param activity The current activity
     * @param firstPartyLoginOptions Additional login options
     * @param callback Callback to receive login result
     */
    @JvmStatic
    public fun login(
        scopes: Array<String>,
        activity: Activity,
        firstPartyLoginOptions: TapFirstPartyLoginOptions,
        callback: TapTapCallback<TapTapAccount>
    ) {
        // When the SDK is not initialized the call only logs and returns, so the callback never
        // fires.
        if (!TapSdkChecker.checkInitialize()) {
            TapLogger.loge(TAG, "LoginManager not initialized")
            return
        }
        // An empty scope array is not rejected here; LoginCoordinator fails it through the
        // callback.
        LoginManager.getInstance().login(activity, scopes.toList(), firstPartyLoginOptions, callback)
    }
}
