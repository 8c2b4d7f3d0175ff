/*
 * The login module's service contract: login, authorize, logout, account reads and login-status
 * listeners.
 */
package com.taptap.sdk.login.api

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.PrivateTapSdkAccount
import com.taptap.sdk.login.TapTapLoginCallback

/**
 * The login module as other modules reach it through ServiceManager.
 */
interface LoginService {
    fun logout()

    /**
     * returnType carries T at run time, since the generic type is erased.
     */
    fun <T : Any> loginWithScopes(
        activity: Activity,
        scopes: Array<String>,
        callback: TapTapCallback<T>,
        returnType: Class<T>
    )

    fun <T : Any> authorizeWithScopes(
        activity: Activity,
        scopes: Array<String>,
        callback: TapTapCallback<T>,
        returnType: Class<T>
    )

    fun getCurrentTapAccount(): PrivateTapSdkAccount?

    /** The current account as JSON, or null. */
    fun getAccount(): String?

    fun registerTapLoginCallback(callback: TapTapLoginCallback)

    /**
     * Removes a listener added by registerTapLoginCallback.
     */
    fun unregisterTapLoginCallback(callback: TapTapLoginCallback)
}
