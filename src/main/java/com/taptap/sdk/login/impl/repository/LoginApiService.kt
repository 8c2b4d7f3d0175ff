package com.taptap.sdk.login.impl.repository

import com.taptap.sdk.login.PrivateTapSdkAccount
import com.taptap.sdk.login.impl.data.request.LoginRequest
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The login api. Answers come in the envelope, whose data is decoded as the declared type;
 * an error answer throws TapNetworkException (see provideRetrofit).
 */
internal interface LoginApiService {
    /** Exchanges an authorization code (with its PKCE verifier) for the account. */
    @POST("login/v1/code")
    suspend fun loginWithCode(@Body request: LoginRequest): PrivateTapSdkAccount

    /** A fresh token for the logged-in account, named by the request's MAC Authorization header. */
    @POST("login/v1/token")
    suspend fun loginByToken(): PrivateTapSdkAccount
}
