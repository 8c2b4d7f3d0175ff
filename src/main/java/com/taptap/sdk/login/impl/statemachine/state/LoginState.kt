/*
 * Models a login session as a closed set of states: two in-progress kinds carrying the request,
 * session id and a typed callback; outcome states Success, Failed and Cancelled with fixed codes;
 * and Idle and LoggedOut singletons with nothing attached. HandlingResponse wraps another state
 * and forwards its session, request and callback, so isLogin and isAuth still report which flow is
 * running while a response is handled.
 */
package com.taptap.sdk.login.impl.statemachine.state

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.impl.data.model.LoginRequest

internal sealed class LoginState {
    /**
     * Only Success, Failed, Cancelled and LoggedOut have a code, 200001 to 200004 in that order;
     * every other state gives null.
     */
    abstract val code: Int?
    abstract val sessionId: String?
    abstract val request: LoginRequest?
    abstract val callback: TapTapCallback<*>?

    // A HandlingResponse counts as the kind of flow it wraps.
    val isLogin: Boolean
        get() = when (this) {
            is LoginInProgress -> true
            is HandlingResponse -> delegate is LoginInProgress
            else -> false
        }

    /**
     * Mirrors isLogin for the access-token flow, so at most one of the two is true for any state.
     */
    val isAuth: Boolean
        get() = when (this) {
            is AuthInProgress -> true
            is HandlingResponse -> delegate is AuthInProgress
            else -> false
        }

    val isIdle: Boolean
        get() = this is Idle

    data class HandlingResponse(val delegate: LoginState) : LoginState() {
        /**
         * Stays null even when the wrapped state has a code, unlike the forwarded properties
         * below.
         */
        override val code: Int? = null

        override val sessionId: String?
            get() = delegate.sessionId

        override val request: LoginRequest?
            get() = delegate.request

        override val callback: TapTapCallback<*>?
            get() = delegate.callback
    }

    data class Success(
        override val sessionId: String,
        override val request: LoginRequest
    ) : LoginState() {
        override val code: Int = 200001
        override val callback: TapTapCallback<*>? = null
    }

    /**
     * Unlike Success, session and request may be null here; the cause is carried in exception.
     */
    data class Failed(
        override val sessionId: String?,
        override val request: LoginRequest?,
        val exception: TapTapException
    ) : LoginState() {
        override val code: Int = 200002
        override val callback: TapTapCallback<*>? = null
    }

    data class Cancelled(
        override val sessionId: String?,
        override val request: LoginRequest?
    ) : LoginState() {
        override val code: Int = 200003
        override val callback: TapTapCallback<*>? = null
    }

    /**
     * The callback type differs between the two in-progress states, TapTapAccount here and
     * AccessToken in AuthInProgress, which is why the base property is TapTapCallback<*>.
     */
    data class LoginInProgress(
        override val request: LoginRequest,
        override val sessionId: String,
        override val callback: TapTapCallback<TapTapAccount>
    ) : LoginState() {
        override val code: Int? = null
    }

    data class AuthInProgress(
        override val request: LoginRequest,
        override val sessionId: String,
        override val callback: TapTapCallback<AccessToken>
    ) : LoginState() {
        override val code: Int? = null
    }

    object LoggedOut : LoginState() {
        override val code: Int = 200004
        override val sessionId: String? = null
        override val request: LoginRequest? = null
        override val callback: TapTapCallback<*>? = null
    }

    object Idle : LoginState() {
        override val sessionId: String? = null
        override val request: LoginRequest? = null
        override val callback: TapTapCallback<*>? = null
        override val code: Int? = null
    }
}
