/*
 * Implements LoginService by delegating to the login core singletons: logout and the scope flows
 * go through LoginManager, the current account comes from AccountManager, and status listeners are
 * kept by LoginStatusChangeManager. Both scope methods first require SDK initialization, then wrap
 * the caller's generic callback in an adapter that converts the success result to the requested
 * return type. getAccount turns the current account into JSON text, mapping any serialization
 * failure to null.
 */
package com.taptap.sdk.login.impl.service

import android.app.Activity
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.PrivateTapSdkAccount
import com.taptap.sdk.login.TapFirstPartyLoginOptions
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.TapTapLoginCallback
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.login.impl.core.AccountManager
import com.taptap.sdk.login.impl.core.LoginManager
import com.taptap.sdk.login.impl.core.LoginStatusChangeManager
import com.taptap.sdk.servicemanager.annotation.Service
import kotlinx.serialization.encodeToString

@Service
class LoginServiceImpl : LoginService {

    override fun logout() {
        LoginManager.getInstance().logout()
    }

    override fun <T : Any> loginWithScopes(
        activity: Activity,
        scopes: Array<String>,
        callback: TapTapCallback<T>,
        returnType: Class<T>
    ) {
        // Without initialization the call only logs and returns, so the caller's callback is never
        // invoked.
        if (!TapSdkChecker.checkInitialize()) {
            TapLogger.loge(TAG, "LoginManager not initialized")
            return
        }
        // Login always uses default first-party options from an unconfigured builder; the
        // unchecked cast lets one adapter class serve any T.
        LoginManager.getInstance().login(activity, scopes.asList(), TapFirstPartyLoginOptions.Builder().build(), LoginServiceImplLoginWithScopesCallback(callback as TapTapCallback<Any>, returnType))
    }

    override fun <T : Any> authorizeWithScopes(
        activity: Activity,
        scopes: Array<String>,
        callback: TapTapCallback<T>,
        returnType: Class<T>
    ) {
        if (!TapSdkChecker.checkInitialize()) {
            TapLogger.loge(TAG, "LoginManager not initialized")
            return
        }
        // Same initialization gate and cast as login, but the adapter here expects an AccessToken
        // result instead of an account.
        LoginManager.getInstance().auth(activity, scopes, LoginServiceImplAuthorizeWithScopesCallback(callback as TapTapCallback<Any>, returnType))
    }

    override fun getCurrentTapAccount(): PrivateTapSdkAccount? = AccountManager.getInstance().privateTapSdkAccount

    override fun getAccount(): String? {
        // Reads the account through the public TapTapLogin entry point; with no account it returns
        // null without serializing anything.
        val account = TapTapLogin.getCurrentTapAccount() ?: return null
        val json = TapJson.json
        return try {
            json.encodeToString(account)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }

    override fun registerTapLoginCallback(callback: TapTapLoginCallback) {
        LoginStatusChangeManager.registerLoginCallback(callback)
    }

    override fun unregisterTapLoginCallback(callback: TapTapLoginCallback) {
        LoginStatusChangeManager.unregisterLoginCallback(callback)
    }

    companion object {
        private const val TAG = "LoginServiceImpl"
    }
}
