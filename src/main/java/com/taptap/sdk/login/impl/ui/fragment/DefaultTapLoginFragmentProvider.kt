/*
 * Chooses a fragment from the request's login type, then binds the request and the provider's
 * single callback to it through withRequest before returning it.
 */
package com.taptap.sdk.login.impl.ui.fragment

import android.app.Fragment
import com.taptap.sdk.login.impl.data.model.LoginRequest
import com.taptap.sdk.login.impl.data.model.LoginTypes

/**
 * The fragment for the request's login type: the TapTap app, cloud game, or the web page.
 */
internal class DefaultTapLoginFragmentProvider(
    private val callback: TapFragmentLoginCallback
) : TapLoginFragmentProvider {
    override fun provide(request: LoginRequest): Fragment {
        // Any other type, including one the lookup does not recognise, gets the web page.
        val fragment = when ((LoginTypes.Companion as LoginTypes.Companion).from(request.loginType)) {
            LoginTypes.CLIENT -> ClientLoginFragment()
            LoginTypes.CLOUD_GAME -> CloudGameLoginFragment()
            else -> WebLoginFragment()
        }
        // Every fragment this provider makes reports to the same callback.
        return fragment.withRequest(request, callback)
    }
}
