/*
 * Turns one authorization response into a Result. It checks the response against the request it
 * answers in a fixed order: first the matching state, then the cancel flag, then any error
 * message, and last the authorization code. A code is exchanged through the repository for an SDK
 * account. For login requests that are not isAuth, the account is then saved through the account
 * manager and a toast shows the user name taken from the server URI. The caller must pass the
 * request that started the flow together with its response.
 */
package com.taptap.sdk.login.impl.core

import android.content.Context
import android.net.Uri
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.R
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.impl.LoginTracker
import com.taptap.sdk.login.impl.data.model.LoginRequest
import com.taptap.sdk.login.impl.data.model.LoginResponse
import com.taptap.sdk.login.impl.repository.LoginRepository
import com.taptap.sdk.login.impl.utils.LoginToastHelper
import kotlinx.coroutines.CancellationException

/**
 * 登录响应处理器
 */
internal class LoginResponseHandler(
    private val repository: LoginRepository,
    private val accountManager: AccountManager
) {
    
    /**
     * Outcome of handling one response: Failed carries only a short generic message, and Cancelled
     * is a single shared object.
     */
    sealed class Result {
        data class Success(
            val account: TapTapAccount,
            val sdkToken: AccessToken
        ) : Result()
        data class Failed(val exception: TapTapException) : Result()
        object Cancelled : Result()
    }
    
    suspend fun handleResponse(
        context: Context,
        request: LoginRequest,
        response: LoginResponse
    ): Result {
        // The first matching branch wins, so a response whose id differs from the request state is
        // Failed even when it also sets cancel or carries a code.
        return when {
            request.state != response.id -> {
                Result.Failed(TapTapException("State mismatch"))
            }
            response.cancel -> {
                Result.Cancelled
            }
            response.errorMessage.isNullOrEmpty().not() -> {
                // Only "access_denied" is treated as the user declining, giving Cancelled; any
                // other non-empty message gives Failed. A null or empty message falls through to
                // the code branch.
                if (response.errorMessage == ERROR_ACCESS_DENIED) {
                    Result.Cancelled
                } else {
                    Result.Failed(TapTapException("Fail to login"))
                }
            }
            else -> {
                // The auth code event is tracked before the code is checked, so a response with no
                // code is still tracked.
                LoginTracker.trackAuthCode(request.trackInfo)
                response.code?.let { code ->
                    handleCode(
                        context = context,
                        code = code,
                        codeVerifier = request.codeVerifier,
                        serverUri = response.serverUri,
                        sessionId = request.sessionId,
                        isAuth = request.isAuth
                    )
                } ?: run {
                    TapLogger.loge(TAG, "No code in response")
                    Result.Failed(TapTapException("No authorization code"))
                }
            }
        }
    }
    
    /**
     * Exchanges the code for an account. A thrown error becomes Failed; the cause is only logged.
     * Cancellation of the caller passes through.
     */
    private suspend fun handleCode(
        context: Context,
        code: String,
        codeVerifier: String?,
        serverUri: String?,
        sessionId: String?,
        isAuth: Boolean
    ): Result {
        return try {
            val sdkAccount = repository.loginWithCode(
                code,
                codeVerifier,
                "tapoauth://authorize",
                sessionId,
                "tapsdk"
            )
            val account = sdkAccount.convertAsTapTapAccount()

            // An isAuth request still returns Success with the account and token, but nothing is
            // persisted and no toast is shown.
            if (!isAuth) {

                accountManager.saveAccount(account)
                accountManager.savePrivateTapSdkAccount(sdkAccount)
                
                // 解析serverUri中的用户名并显示登录成功提示
                showLoginSuccessToast(context, serverUri)
            }

            Result.Success(account, sdkAccount.sdkToken)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            TapLogger.loge(TAG, "Failed to exchange code for token", e)
            Result.Failed(TapTapException("Failed to login"))
        }
    }

    
    /**
     * 显示登录成功提示
     */
    private fun showLoginSuccessToast(context: Context, serverUri: String?) {
        try {
            serverUri?.let { uri ->
                val name = Uri.parse(uri).getQueryParameter("name")
                name?.let {
                    LoginToastHelper.showToast(context.applicationContext, context.resources.getString(R.string.login_account_logged_tip,it))
                }
            }

        } catch (e: Throwable) {
            TapLogger.logw(TAG, "Failed to parse server uri for toast")
        }
    }
    
    companion object {

        private const val TAG = "LoginResponseHandler"
        private const val ERROR_ACCESS_DENIED = "access_denied"
    }
}
