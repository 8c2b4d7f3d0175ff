/*
 * Turns the SDK options and per-call choices into a LoginRequest, and turns a request into the
 * query parameters of the authorize step. buildLoginRequest draws a fresh 32-character state for
 * each call and reads the app's version code and the current screen orientation. authorizeParams
 * writes the PKCE challenge derived from the request's verifier and adds optional keys only when
 * they are set.
 */
package com.taptap.sdk.login.impl.core

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.http.TapHttpUtil
import com.taptap.sdk.login.TapFirstPartyLoginOptions
import com.taptap.sdk.login.impl.data.model.LoginRequest
import com.taptap.sdk.login.impl.data.model.LoginTypes
import com.taptap.sdk.login.impl.data.model.Orientation
import com.taptap.sdk.login.impl.utils.CodeUtil
import org.json.JSONObject

/**
 * Builds the login requests of this game: client id and region from the SDK options, a fresh
 * state (checked against the answer) and code verifier for each request.
 */
internal class LoginRequestBuilder(
    private val context: Context,
    private val sdkOptions: TapTapSdkOptions,
) {
    /**
     * Read from the options on each access, not copied.
     */
    val regionType: RegionType
        get() = sdkOptions.region

    /**
     * For session s1, trackInfo is {"session_id":"s1","login_type":<loginType.value>}, and the
     * same session id and type also go into the request as fields.
     */
    fun buildLoginRequest(
        scopes: List<String>,
        loginType: LoginTypes,
        options: TapFirstPartyLoginOptions,
        sessionId: String,
        isAuth: Boolean
    ): LoginRequest = LoginRequest(
        state = TapHttpUtil.getRandomString(32),
        clientId = sdkOptions.clientId,
        scopes = scopes,
        versionCode = appVersionCode(),
        trackInfo = JSONObject().put("session_id", sessionId).put("login_type", loginType.value).toString(),
        regionType = regionType,
        preApproved = options.preApproved,
        phoneVerifyToken = options.phoneVerifyToken,
        preferredLoginType = options.preferredLoginType,
        isAuth = isAuth,
        loginType = loginType.value,
        sessionId = sessionId,
        screenOrientation = if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only landscape maps to LANDSCAPE; portrait, square and undefined all give PORTRAIT.
            Orientation.LANDSCAPE.code
        } else {
            Orientation.PORTRAIT.code
        },
    )

    /**
     * versionCode is the deprecated int form, hence the suppression; a missing package gives "0".
     */
    @Suppress("DEPRECATION")
    private fun appVersionCode(): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        "0"
    }
}

/**
 * The request as the parameters of the authorize page (and of the TapTap app's login).
 */
internal fun LoginRequest.authorizeParams(): Map<String, String> = buildMap {
    put("client_id", clientId)
    put("response_type", responseType)
    put("redirect_uri", redirectUri)
    put("state", state)
    // Scopes are joined by commas: [public_profile, user_friends] gives
    // public_profile,user_friends.
    put("scope", scopes.joinToString(","))
    // Only the challenge is sent here; the verifier itself goes later to loginWithCode for the
    // code exchange.
    put("code_challenge", CodeUtil.getCodeChallenge(codeVerifier))
    put("code_challenge_method", codeChallengeMethod)
    put("version", versionCode)
    put("login_version", loginVersion)
    put("login_type", loginType)
    put("session_id", sessionId)
    // The stored orientation code is mapped back to an Orientation and sent as its value.
    put("orientation", (Orientation.Companion as Orientation.Companion).from(screenOrientation).value)
    // Sent as "1" and only when true; false leaves the key out.
    if (preApproved) put("pre_approved", "1")
    phoneVerifyToken?.let { put("phone_verify_token", it) }
    preferredLoginType?.let { put("preferred_login_type", it) }
    if (info.isNotEmpty()) put("info", info)
}
