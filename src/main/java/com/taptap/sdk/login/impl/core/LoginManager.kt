/*
 * The login module's singleton. init wires the account storage, a LoginRepository, AccountManager
 * and the status observer into a LoginCoordinator, and every later call is forwarded to that
 * coordinator. The state manager and both scopes outlive re-inits, but the coordinator is replaced
 * each time. Any forwarded call before init throws IllegalStateException from coordinator().
 * Logout skips the coordinator and goes straight to AccountManager and the state manager.
 */
package com.taptap.sdk.login.impl.core

import android.app.Activity
import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapFirstPartyLoginOptions
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.impl.LoginTracker
import com.taptap.sdk.login.impl.data.model.LoginRequest
import com.taptap.sdk.login.impl.data.model.LoginResponse
import com.taptap.sdk.login.impl.data.model.LoginTypes
import com.taptap.sdk.login.impl.repository.LoginRepository
import com.taptap.sdk.login.impl.repository.provideLoginApiService
import com.taptap.sdk.login.impl.statemachine.state.LoginStateManager
import com.taptap.sdk.login.impl.storage.MigrationAccountStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Entry of the login module: set up by the SDK init, then hands each call to the LoginCoordinator.
 */
internal class LoginManager private constructor() {
    /** Kept across inits, so an init while a login runs does not lose its callback. */
    private val stateManager = LoginStateManager()

    /** Responses are handled on the main thread: the app's callback touches its views. */
    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Handed to AccountManager; SupervisorJob keeps one failed child from cancelling the others.
     */
    private val accountScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Volatile, so a coordinator set by init on one thread is seen by calls made on another.
     */
    @Volatile
    private var coordinator: LoginCoordinator? = null

    /**
     * Binds the account storage to the context, configures AccountManager (which refreshes a stored
     * token) and builds the coordinator over the login api of the options' region.
     */
    fun init(context: Context, options: TapTapSdkOptions) {
        val appContext = context.applicationContext
        // Must come first: MigrationAccountStorage throws on initialize, save or clear until it is
        // bound.
        MigrationAccountStorage.init(appContext)
        val repository = LoginRepository(provideLoginApiService(false, options))
        val accountManager = AccountManager.configure(
            AccountManager.Builder(accountScope).applyRepository(repository)
        )
        accountManager.initialize()
        // Starts watching the same stateManager that logout moves to logged-out.
        LoginStatusChangeManager.startObserving(stateManager)
        // Built last; until this assignment, coordinator() throws.
        coordinator = LoginCoordinator(
            stateManager,
            LoginRequestBuilder(appContext, options),
            LoginTracker,
            LoginResponseHandler(repository, accountManager),
            mainScope
        )
    }

    /**
     * Turns a missing init into an IllegalStateException with a clear message instead of a null
     * pointer.
     */
    private fun coordinator(): LoginCoordinator =
        checkNotNull(coordinator) { "LoginManager must be initialized by TapTapSdk.init first" }

    fun login(
        activity: Activity,
        scopes: List<String>,
        options: TapFirstPartyLoginOptions,
        callback: TapTapCallback<TapTapAccount>
    ) = coordinator().login(activity, scopes, options, callback)

    /**
     * The array is copied into a list, the form that LoginCoordinator.auth takes.
     */
    fun auth(activity: Activity, scopes: Array<String>, callback: TapTapCallback<AccessToken>) =
        coordinator().auth(activity, scopes.toList(), callback)

    fun getLoginType(activity: Activity): LoginTypes = coordinator().getLoginType(activity)

    /** Clears the stored account and tells the registered TapTapLoginCallbacks (200004). */
    fun logout() {
        AccountManager.getInstance().clearCache()
        stateManager.transitionToLoggedOut()
    }

    fun handleLoginResponse(context: Context, request: LoginRequest?, response: LoginResponse?) =
        coordinator().handleLoginResponse(context, request, response)

    fun notifyFail(request: LoginRequest?, exception: TapTapException) =
        coordinator().notifyFail(request, exception)

    fun notifyCancel(request: LoginRequest?) = coordinator().notifyCancel(request)

    fun onActivityDestroy(request: LoginRequest?) = coordinator().onActivityDestroy(request)

    companion object {
        // lazy is synchronized by default, so concurrent first calls share one instance.
        private val INSTANCE by lazy { LoginManager() }

        @JvmStatic
        fun getInstance(): LoginManager = INSTANCE
    }
}
