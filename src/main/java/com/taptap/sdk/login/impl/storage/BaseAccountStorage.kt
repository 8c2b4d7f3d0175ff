/*
 * Persists two login accounts as JSON strings in SharedPreferences under separate keys, and keeps
 * the open-log service's logged-in identity in step with them. The getters decode the stored
 * string with TapJson. They return null when nothing is stored or decoding fails. The save methods
 * encode first and store only on success, but they call login on the log service either way.
 * initialize replays login for any cached account, and clearCache blanks both entries and logs
 * out.
 */
package com.taptap.sdk.login.impl.storage

import android.content.SharedPreferences
import com.taptap.sdk.base.utils.prefs.SharedPreferenceDelegate
import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.PrivateTapSdkAccount
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * Default account storage.
 */
internal class BaseAccountStorage(prefs: SharedPreferences) : AccountStorage {

    companion object {
        private const val KEY_ACCOUNT = "taptap_account"
        private const val KEY_ACCOUNT_INTERNAL = "taptap_account_internal"
    }

    /**
     * Resolved on first use. The !! throws if ServiceManager has no OpenLogService registered at
     * that moment.
     */
    private val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java)!!
    }

    /**
     * Backed by the prefs entry under KEY_ACCOUNT with an empty-string default. clearCache writes
     * an empty string, which getAccount treats the same as no value.
     */
    private var accountJson: String? by SharedPreferenceDelegate(prefs, KEY_ACCOUNT, "")
    private var accountInternalJson: String? by SharedPreferenceDelegate(
        prefs,
        KEY_ACCOUNT_INTERNAL,
        ""
    )

    override fun getAccount(): TapTapAccount? {
        val accountJson = accountJson
        return if (!accountJson.isNullOrEmpty()) {
            try {
                // Malformed or mismatched JSON throws here and is logged, so the caller gets null
                // instead of an exception.
                return TapJson.json.decodeFromString<TapTapAccount?>(accountJson)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                return null
            }
        } else {
            null
        }
    }

    override fun getPrivateTapSdkAccount(): PrivateTapSdkAccount? {
        val accountInternalJson = accountInternalJson
        return if (!accountInternalJson.isNullOrEmpty()) {
            try {
                return TapJson.json.decodeFromString<PrivateTapSdkAccount?>(
                    accountInternalJson
                )
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                return null
            }
        } else {
            null
        }
    }

    /**
     * Initialize the storage.
     */
    override fun initialize() {
        // Initialize log service account from account cache.
        val tapTapAccount = getAccount()
        if (tapTapAccount != null) {
            // Both accounts may be cached. In that case login is called twice, and the private
            // account's openId is passed last.
            openLogService.login(tapTapAccount.openId)
        }
        val privateTapAccount = getPrivateTapSdkAccount()
        if (privateTapAccount != null) {
            openLogService.login(privateTapAccount.openId)
        }
    }

    override fun saveAccount(account: TapTapAccount) {
        var json: String? = null
        try {
            json = TapJson.json.encodeToString(account)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
        }
        // If encoding fails, the previously stored JSON is left in place, yet the log service
        // below still receives the new openId.
        if (json != null) {
            this.accountJson = json
        }
        openLogService.login(account.openId)
    }

    override fun savePrivateTapSdkAccount(account: PrivateTapSdkAccount) {
        var json: String? = null
        try {
            json = TapJson.json.encodeToString(account)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
        }
        if (json != null) {
            accountInternalJson = json
        }
        openLogService.login(account.openId)
    }

    /**
     * Empty strings are written rather than keys removed. Both getters treat empty as absent, so
     * they return null afterwards.
     */
    override fun clearCache() {
        this.accountJson = ""
        this.accountInternalJson = ""
        openLogService.logout()
    }
}
