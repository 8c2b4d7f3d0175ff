/*
 * Drives one login or auth flow at a time through LoginStateManager. login and auth build a
 * LoginRequest, put the state machine into LoginInProgress or AuthInProgress holding the caller's
 * callback, and launch TapTapLoginActivity. When the activity reports back, handleLoginResponse
 * enters HandlingResponse and resolves the response on coroutineScope through
 * LoginResponseHandler. It then routes the outcome to handleSuccess, notifyCancel or notifyFail.
 * Those three find the pending state, directly or through the HandlingResponse delegate, call its
 * callback, and then record the final state. Only login flows are tracked; auth flows just call
 * their callbacks.
 */
package com.taptap.sdk.login.impl.core

import android.app.Activity
import android.content.Context
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapFirstPartyLoginOptions
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.impl.LoginTracker
import com.taptap.sdk.login.impl.data.model.Actions
import com.taptap.sdk.login.impl.data.model.LoginRequest
import com.taptap.sdk.login.impl.data.model.LoginResponse
import com.taptap.sdk.login.impl.data.model.LoginTypes
import com.taptap.sdk.login.impl.statemachine.state.LoginState
import com.taptap.sdk.login.impl.statemachine.state.LoginStateManager
import com.taptap.sdk.login.impl.ui.activity.TapTapLoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Login process orchestrator
 *
 * Coordinates request construction, activity launch, response handling, and state transitions
 * Uses the state machine to reject concurrent requests
 */
internal class LoginCoordinator(
    val stateManager: LoginStateManager,
    private val requestBuilder: LoginRequestBuilder,
    private val tracker: LoginTracker,
    private val responseHandler: LoginResponseHandler,
    val coroutineScope: CoroutineScope
) {
    /**
     * Checks run in a fixed order: empty scopes fail first (tracked with code -1), then a
     * concurrent request fails through the state check (not tracked). Function-start tracking
     * begins only after both checks pass.
     */
    fun login(
        activity: Activity,
        scopes: List<String>,
        options: TapFirstPartyLoginOptions,
        callback: TapTapCallback<TapTapAccount>
    ) {
        // The login type is resolved before validation so that the empty-scope failure can be
        // tracked with it.
        // Kotlin reads `LoginTypes.Companion.` as the nested class; the cast names the Java enum's field.
        val loginType = (LoginTypes.Companion as LoginTypes.Companion).from(activity, (Actions.Companion as Actions.Companion).from(requestBuilder.regionType))
        // One session id links this flow's start, fail, cancel and success tracking events, and it
        // is stored in both the request and the state.
        val sessionId = generateSessionId()

        if (scopes.isEmpty()) {
            tracker.trackFail(
                "loginWithScopes",
                sessionId,
                mapOf("login_type" to loginType.value),
                -1,
                "Scope is empty"
            )
            callback.onFail(TapTapException("Scope cannot be empty"))
            return
        }

        try {
            // Throws TapTapException when another login or auth is pending. The callback receives
            // that exception, and the state is not changed and no activity is started.
            stateManager.checkNoRequestInProgress()
        } catch (e: TapTapException) {
            callback.onFail(e)
            return
        }

        tracker.trackFuncStart("loginWithScopes", sessionId)

        // The final false marks this as a login request; auth passes true for the same parameter.
        val loginRequest = requestBuilder.buildLoginRequest(
            scopes.toList(),
            loginType,
            options,
            sessionId,
            false
        )

        // The callback is kept in the state because the outcome handlers receive only the request
        // and must find the callback there.
        val loginInProgress = LoginState.LoginInProgress(
            loginRequest,
            sessionId,
            callback
        )
        // The state must change before the activity starts; otherwise the cancel, fail and success
        // paths would find no LoginInProgress state and would fire no callback.
        stateManager.transitionToLoginInProgress(loginInProgress)

        // This event goes through LoginTracker itself, not the injected tracker, and the scopes
        // are joined with commas, so ["a", "b"] becomes "a,b".
        LoginTracker.trackLoginStart(
            "loginWithScopes",
            sessionId,
            mapOf(
                "login_type" to loginRequest.loginType,
                "scopes" to loginRequest.scopes.joinToString(",")
            )
        )

        TapTapLoginActivity.startLoginActivity(activity, loginRequest)
    }

    /**
     * Resolves the login type the same way login and auth do, without starting a flow.
     */
    fun getLoginType(activity: Activity): LoginTypes {
        val action = (Actions.Companion as Actions.Companion).from(requestBuilder.regionType)
        return (LoginTypes.Companion as LoginTypes.Companion).from(activity, action)
    }

    fun notifyCancel(request: LoginRequest?) {
        val state = stateManager.currentState
        // While a response is being handled, the state is a HandlingResponse wrapper, so its
        // delegate is unwrapped to reach the original callback.
        val actualState = when (state) {
            is LoginState.HandlingResponse -> state.delegate
            else -> state
        }
        when (actualState) {
            is LoginState.LoginInProgress -> {
                tracker.trackCancel(
                    "loginWithScopes",
                    actualState.sessionId,
                    mapOf("login_type" to (request?.loginType ?: ""))
                )
                actualState.callback.onCancel()
            }
            is LoginState.AuthInProgress -> {
                actualState.callback.onCancel()
            }
            else -> { }
        }
        // The cancelled transition happens even when no flow was pending; in that case no callback
        // fires.
        stateManager.transitionToCancelled(request)
    }

    fun notifyFail(request: LoginRequest?, exception: TapTapException) {
        val state = stateManager.currentState
        val actualState = when (state) {
            is LoginState.HandlingResponse -> state.delegate
            else -> state
        }
        when (actualState) {
            is LoginState.LoginInProgress -> {
                tracker.trackFail(
                    "loginWithScopes",
                    actualState.sessionId,
                    mapOf("login_type" to (request?.loginType ?: "")),
                    -1,
                    exception.message
                )
                actualState.callback.onFail(exception)
            }
            is LoginState.AuthInProgress -> {
                actualState.callback.onFail(exception)
            }
            else -> { }
        }
        stateManager.transitionToFailed(request, exception)
    }

    /**
     * If the request or the response is null, this fails at once with a generic exception and
     * never enters HandlingResponse.
     */
    fun handleLoginResponse(context: Context, request: LoginRequest?, response: LoginResponse?) {
        if (request != null && response != null) {
            // HandlingResponse is set before the coroutine launches, so onActivityDestroy no
            // longer reports a cancel while the response is being processed.
            stateManager.transitionToHandlingResponse()

            coroutineScope.launch {
                // Any exception thrown during handling becomes a failure carrying its message, or
                // an empty message if there is none.
                runCatching {
                    val result = responseHandler.handleResponse(context, request, response)
                    when (result) {
                        is LoginResponseHandler.Result.Success -> {
                            handleSuccess(request, result.account, result.sdkToken)
                        }
                        is LoginResponseHandler.Result.Cancelled -> {
                            notifyCancel(request)
                        }
                        is LoginResponseHandler.Result.Failed -> {
                            notifyFail(request, result.exception)
                        }
                    }
                }.onFailure { error ->
                    notifyFail(request, TapTapException(error.message ?: ""))
                }
            }
        } else {
            notifyFail(request, TapTapException("Fail to login"))
        }
    }

    /**
     * Unlike cancel and fail, success calls a callback only when the state is HandlingResponse. A
     * login callback receives the account, and an auth callback receives the access token. The
     * success transition is recorded either way.
     */
    private fun handleSuccess(request: LoginRequest, account: TapTapAccount, token: AccessToken) {
        // Callbacks are only dispatched from the delegate of a HandlingResponse state
        val currentState = stateManager.currentState
        val pendingState = when (currentState) {
            is LoginState.HandlingResponse -> currentState.delegate
            else -> null
        }

        when (pendingState) {
            is LoginState.LoginInProgress -> {
                tracker.trackSuccess(
                    "loginWithScopes",
                    request.sessionId,
                    mapOf(
                        "login_type" to (request.loginType)
                    )
                )
                pendingState.callback.onSuccess(account)
            }
            is LoginState.AuthInProgress -> {
                pendingState.callback.onSuccess(token)
            }
            else -> {
                // Unexpected state but handle gracefully
            }
        }

        stateManager.transitionToSuccess(request)
    }

    /**
     * Destroying the activity counts as a cancel unless a response is already being handled; once
     * HandlingResponse is set, the launched coroutine decides the outcome.
     */
    fun onActivityDestroy(request: LoginRequest?) {
        val state = stateManager.currentState
        if (state !is LoginState.HandlingResponse) {
            notifyCancel(request)
        }
    }

    /**
     * Follows the same steps as login but uses default options, has no empty-scope check and does
     * no tracking. The final true marks the request as an auth request, whose success delivers an
     * AccessToken.
     */
    fun auth(
        activity: Activity,
        scopes: List<String>,
        callback: TapTapCallback<AccessToken>
    ) {
        val loginType = (LoginTypes.Companion as LoginTypes.Companion).from(activity, (Actions.Companion as Actions.Companion).from(requestBuilder.regionType))
        val sessionId = generateSessionId()

        try {
            stateManager.checkNoRequestInProgress()
        } catch (e: TapTapException) {
            callback.onFail(e)
            return
        }

        val authRequest = requestBuilder.buildLoginRequest(
            scopes,
            loginType,
            TapFirstPartyLoginOptions.Builder().build(),
            sessionId,
            true
        )

        val authInProgress = LoginState.AuthInProgress(
            authRequest,
            sessionId,
            callback
        )
        stateManager.transitionToAuthInProgress(authInProgress)

        TapTapLoginActivity.startLoginActivity(activity, authRequest)
    }
}
