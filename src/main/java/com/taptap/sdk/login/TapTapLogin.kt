/*
 * Exposes static entry points that read the stored TapTap account, start a login with scopes, and
 * log out. Each one first checks that the SDK is initialized; if it is not, the function returns
 * null or does nothing. Login and logout go to the LoginManager singleton, and the account is read
 * from MigrationAccountStorage.
 */
package com.taptap.sdk.login

import android.app.Activity
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.impl.core.LoginManager
import com.taptap.sdk.login.impl.storage.MigrationAccountStorage

/**
 * TapTap public login api<br>
 * To start a login process, you could use this.
 */
public object TapTapLogin {
    @JvmStatic
    public fun getCurrentTapAccount(): TapTapAccount? {
        if (!TapSdkChecker.checkInitialize()) return null
        val accountStorage = MigrationAccountStorage.getInstance()
        return accountStorage.account
    }

    @JvmStatic
    public fun loginWithScopes(
        activity: Activity,
        scopes: Array<String>,
        callback: TapTapCallback<TapTapAccount>
    ) {
        // If the SDK is not initialized, this returns without logging and without calling the
        // callback, so the caller never hears back.
        if (!TapSdkChecker.checkInitialize()) return
        // Default first-party options are built here, so this is the same login as the first-party
        // entry point but with no extra options.
        LoginManager.getInstance()
            .login(
                activity,
                scopes.toList(),
                TapFirstPartyLoginOptions.Builder().build(),
                callback
            )
    }

    @JvmStatic
    public fun logout() {
        if (!TapSdkChecker.checkInitialize()) return
        LoginManager.getInstance().logout()
    }
}
