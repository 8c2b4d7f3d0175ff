package com.taptap.sdk.login.impl.core

import com.taptap.sdk.common.network.throwable.ApiErr
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.login.PrivateTapSdkAccount
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.impl.repository.LoginRepository
import com.taptap.sdk.login.impl.storage.AccountStorage
import com.taptap.sdk.login.impl.storage.MigrationAccountStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A simple account management class
 *
 * @see configure
 */
internal class AccountManager private constructor(
    private val scope: CoroutineScope,
    private val repository: LoginRepository
) {
    private val storage: AccountStorage = MigrationAccountStorage.getInstance()

    /**
     * Both builder fields must be set. A missing repository throws IllegalStateException on first
     * creation.
     */
    private constructor(builder: Builder) : this(
        checkNotNull(builder.scope),
        checkNotNull(builder.repository)
    )

    private fun refreshToken() {
        scope.launch {
            // Any failure is swallowed here. Only an invalid grant clears the cache; network
            // errors keep the stored accounts.
            runCatching {
                // A refresh needs both stored forms of the account. If either is missing, nothing
                // is requested.
                if (account == null || privateTapSdkAccount == null) return@launch
                val newAcct = repository.loginByToken()
                // Both forms are saved from the same response so they stay consistent with each
                // other.
                saveAccount(newAcct.convertAsTapTapAccount())
                savePrivateTapSdkAccount(newAcct)
            }.onFailure { e ->
                // An invalid grant means the stored credentials are no longer usable
                if (e is TapNetworkException) {
                    val error = e.err
                    if (error.apiErr == ApiErr.INVALID_GRANT) {
                        clearCache()
                    }
                }
            }
        }
    }

    fun clearCache() {
        storage.clearCache()
    }

    val account: TapTapAccount?
        get() = storage.getAccount()

    val privateTapSdkAccount: PrivateTapSdkAccount?
        get() = storage.getPrivateTapSdkAccount()

    /**
     * Storage must be initialized before refreshToken, because the refresh coroutine reads the
     * stored accounts.
     */
    fun initialize() {
        storage.initialize()
        refreshToken()
    }

    fun saveAccount(account: TapTapAccount) {
        storage.saveAccount(account)
    }

    fun savePrivateTapSdkAccount(account: PrivateTapSdkAccount) {
        storage.savePrivateTapSdkAccount(account)
    }

    /**
     * A builder for [AccountManager] to create instance.<br>
     *
     * @property scope The coroutine scope that this object should be kept in
     */
    internal class Builder(val scope: CoroutineScope) {
        internal var repository: LoginRepository? = null
            private set

        fun applyRepository(loginRepository: LoginRepository): Builder {
            this.repository = loginRepository
            return this
        }
    }

    companion object {
        @Volatile
        private var BUILDER: Builder? = null

        @Volatile
        private var INSTANCE: AccountManager? = null

        /**
         * Apply builder to internal cache
         */
        private fun applyBuilder(builder: Builder) {
            // This only takes effect while no instance exists. Once INSTANCE is set, later
            // configure calls return the existing manager and ignore the new builder.
            BUILDER = builder
        }

        /**
         * Create manager using internal cached builder
         */
        private fun create(): AccountManager {
            // Calling getInstance before configure throws IllegalStateException.
            val builder = checkNotNull(BUILDER) {
                "AccountManager must be configured before use. Call AccountManager.configure() first."
            }
            return AccountManager(builder)
        }

        /**
         * Set the builder and create AccountManager<br>
         * Once you are going to use the AccountManager, you should set builder to it first
         *
         * @see AccountManager
         */
        fun configure(builder: Builder): AccountManager {
            applyBuilder(builder)
            return getInstance()
        }

        /**
         * Get AccountManager instance by using cached builder
         *
         * @see AccountManager
         */
        fun getInstance(): AccountManager {
            // Double-checked locking. The @Volatile field lets the lock-free first read see a
            // fully published instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: create().also { INSTANCE = it }
            }
        }
    }
}
