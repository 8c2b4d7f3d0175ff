/*
 * Lists the outcomes a login fragment reports. Answers and cancels from the app or the web page
 * both go to onSuccess. onCancel comes from the web page's close control and back key, onFail from
 * a failed main page, and the fallback from paths that cannot run.
 */
package com.taptap.sdk.login.impl.ui.fragment

import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.impl.data.model.LoginRequest
import com.taptap.sdk.login.impl.data.model.LoginResponse
import com.taptap.sdk.login.impl.exception.CloudGameException

/**
 * How a login fragment reports to its activity.
 */
internal interface TapFragmentLoginCallback {
    /** The page or the app answered (a code, an error or a cancel). */
    fun onSuccess(request: LoginRequest?, response: LoginResponse?)

    /**
     * Called by the web fragment when its main page fails to load.
     */
    fun onFail(error: TapTapException)

    /**
     * Called when the user closes the web page or backs out of its first page.
     */
    fun onCancel(request: LoginRequest?)

    /** This way of login is not available; log in on the web page instead. */
    fun executeFallbackStrategy(request: LoginRequest?, e: CloudGameException?)
}
