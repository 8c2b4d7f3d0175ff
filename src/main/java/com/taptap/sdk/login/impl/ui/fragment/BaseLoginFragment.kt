/*
 * Keeps the login request in the fragment's arguments, so the system can restore it with the
 * fragment, and keeps the callback in a plain field. withRequest must run before the fragment is
 * added, and it returns the same fragment for chaining.
 */
package com.taptap.sdk.login.impl.ui.fragment

import android.app.Fragment
import android.os.Bundle
import com.taptap.sdk.login.impl.data.model.LoginRequest

/**
 * A login fragment: its request travels in the arguments, its callback is set by the provider.
 */
@Suppress("DEPRECATION")
abstract class BaseLoginFragment : Fragment() {
    /**
     * This is not stored in the arguments. A fragment that the system re-creates has a null
     * callback until something sets it again, and each `?.` call then does nothing.
     */
    internal var callback: TapFragmentLoginCallback? = null

    internal val request: LoginRequest?
        get() = arguments?.getParcelable(ARG_REQUEST)

    internal fun withRequest(request: LoginRequest, callback: TapFragmentLoginCallback): BaseLoginFragment {
        arguments = Bundle().apply { putParcelable(ARG_REQUEST, request) }
        this.callback = callback
        return this
    }

    companion object {
        private const val ARG_REQUEST = "com_taptap_sdk_login_request"
    }
}
