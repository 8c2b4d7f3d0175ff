/*
 * Hosts a single login fragment chosen from the LoginRequest passed in the launching intent, and
 * reports its outcome to LoginManager. startLoginActivity packs the request as a parcelable extra.
 * onCreate reads it and, on a fresh start rather than a restore, asks the provider for a fragment
 * and places it in the content view under a fixed tag. The fragment callback either reports
 * success, failure or cancel and finishes the activity, or requests a fallback, which swaps in a
 * fragment for a web-type copy of the request. The fixed tag lets activity results and back
 * presses reach whichever fragment is current.
 */
package com.taptap.sdk.login.impl.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.window.OnBackInvokedDispatcher
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.impl.core.LoginManager
import com.taptap.sdk.login.impl.data.model.LoginRequest
import com.taptap.sdk.login.impl.data.model.LoginResponse
import com.taptap.sdk.login.impl.data.model.LoginTypes
import com.taptap.sdk.login.impl.exception.CloudGameException
import com.taptap.sdk.login.impl.ui.fragment.DefaultTapLoginFragmentProvider
import com.taptap.sdk.login.impl.ui.fragment.TapFragmentLoginCallback
import com.taptap.sdk.login.impl.ui.fragment.TapLoginFragmentProvider
import com.taptap.sdk.login.impl.ui.fragment.WebLoginFragment

/**
 * Activity for TapTap login
 */
internal class TapTapLoginActivity : Activity() {
    companion object {
        /**
         * Intent key for the parcelable LoginRequest, written in startLoginActivity and read in
         * onCreate.
         */
        internal const val EXTRAS_REQUEST = "com_taptap_sdk_login_request"

        private const val TAG = "TapTapLoginActivity"

        /**
         * Every fragment placed by replaceContentByLoginType uses this tag, so lookups in
         * onActivityResult and handleBackPressed find the current one, including after a web
         * fallback.
         */
        private const val FRAGMENT_TAG = "com_taptap_sdk_login_fragment"

        fun startLoginActivity(context: Context, request: LoginRequest) {
            val intent = Intent(context, TapTapLoginActivity::class.java)
            intent.putExtra(EXTRAS_REQUEST, request)
            context.startActivity(intent)
        }
    }

    /**
     * Kept for onDestroy and the failure callback. It stays null if the intent carried no request,
     * and then no fragment is shown.
     */
    private var request: LoginRequest? = null

    private val fragmentProvider: TapLoginFragmentProvider = DefaultTapLoginFragmentProvider(
        object : TapFragmentLoginCallback {
            override fun onSuccess(request: LoginRequest?, response: LoginResponse?) {
                LoginManager.getInstance().handleLoginResponse(this@TapTapLoginActivity, request, response)
                finish()
            }

            override fun onFail(error: TapTapException) {
                // Unlike onSuccess and onCancel, this callback receives no request alongside the
                // error.
                LoginManager.getInstance().notifyFail(request, error)
                finish()
            }

            override fun onCancel(request: LoginRequest?) {
                LoginManager.getInstance().notifyCancel(request)
                finish()
            }

            override fun executeFallbackStrategy(
                request: LoginRequest?,
                e: CloudGameException?
            ) {
                if (e != null) {
                    Log.w(
                        TAG,
                        "Execute fallback strategy to web login. Error: ${e.message}, Cause: ${e.cause}"
                    )
                }
                // Only the logging depends on an exception being supplied; the fallback runs
                // regardless.
                fallbackToWeb(request)
            }
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 33 and above, back navigation arrives through this dispatcher callback. Older
        // versions reach handleBackPressed through the onBackPressed override.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                handleBackPressed()
            }
        }
        setupFullScreenDisplay()
        val request = intent.getParcelableExtra<LoginRequest>(EXTRAS_REQUEST)
        if (request != null) {
            this.request = request
            // After recreation the fragment manager restores the existing fragment, so adding
            // another here would place a second one over it.
            if (savedInstanceState == null) {
                replaceContentByLoginType(request)
            }
        }
    }

    private fun replaceContentByLoginType(request: LoginRequest) {
        val fragment = fragmentProvider.provide(request)
        // replace removes whatever fragment is currently in the content view, so a fallback
        // discards the previous login fragment.
        fragmentManager.beginTransaction().replace(android.R.id.content, fragment, FRAGMENT_TAG).commit()
    }

    fun fallbackToWeb(request: LoginRequest?) {
        if (request != null) {
            // For example, a request with any non-web loginType is copied with only loginType
            // changed to LoginTypes.WEB.value, and the provider picks a fragment from that value.
            // A null request does nothing.
            replaceContentByLoginType(
                request.copy(loginType = LoginTypes.WEB.value)
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results reaching the activity are passed only to the tagged fragment; super is not
        // called.
        fragmentManager.findFragmentByTag(FRAGMENT_TAG)?.onActivityResult(
            requestCode, resultCode, data
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including after finish() from the callbacks and on recreation,
        // passing null if no request was read.
        LoginManager.getInstance().onActivityDestroy(request)
    }

    private fun handleBackPressed() {
        fragmentManager?.let {
            val fragment = it.findFragmentByTag(FRAGMENT_TAG)
            // Only a WebLoginFragment handles back itself. Any other fragment, or none, falls
            // through to the default back behaviour of the activity.
            if (fragment is WebLoginFragment) {
                fragment.onBackPressed()
                return
            }
        }
        super.onBackPressed()
    }

    override fun onBackPressed() {
        handleBackPressed()
    }

    /**
     * Make login activity fullscreen
     */
    private fun setupFullScreenDisplay() {
        // Allows the window to extend beyond the screen bounds, underneath the system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        window.statusBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes = window.attributes
            // On API 28 and above, content also extends into the display cutout area along the
            // short edges.
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attributes
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            // Used before API 30 in place of setDecorFitsSystemWindows(false): content is laid out
            // as if the system bars were hidden while the bars stay visible.
            val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            val decorView = window.decorView
            decorView.systemUiVisibility = uiOptions
        }
    }
}
