/*
 * Builds its screen in code: a full-size WebView with a close button on top, loaded with an
 * authorize address built from the request. An inner WebViewClient watches navigation, turning the
 * redirect into a LoginResponse and main-frame failures into onFail. The host has to forward back
 * presses to onBackPressed. The WebView exists from onCreateView to onDestroyView. Its history
 * goes into the instance state, so a re-created view restores the page rather than loading it
 * again.
 */
package com.taptap.sdk.login.impl.ui.fragment

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import app.teldaren.LoginOptionClickListener
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.login.impl.core.authorizeParams
import com.taptap.sdk.login.impl.data.model.LoginRequest
import com.taptap.sdk.login.impl.data.model.LoginResponse

/**
 * Login on TapTap's authorize page in a WebView. The page ends by redirecting to the request's
 * redirect uri (`tapoauth://authorize?code=..&state=..`, or `error=..`), which is caught here.
 * The close control cancels; back goes back in the page, and cancels on its first page.
 */
@Suppress("DEPRECATION")
class WebLoginFragment : BaseLoginFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView. While it is null, onBackPressed treats the
     * page as having no history and cancels.
     */
    private var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = FrameLayout(context)
        root.setBackgroundColor(Color.WHITE)
        val web = WebView(context)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = LoginWebViewClient()
        root.addView(web, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val close = ImageView(context)
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        close.contentDescription = context.getString(android.R.string.cancel)
        close.setOnClickListener(LoginOptionClickListener(3, this))
        // Added after the WebView, so the FrameLayout draws it on top, in the top end corner.
        root.addView(close, FrameLayout.LayoutParams(48f.toPx(), 48f.toPx(), Gravity.TOP or Gravity.END))
        webView = web
        if (savedInstanceState != null) {
            // A re-created fragment gets back the history that onSaveInstanceState saved, instead
            // of starting the login page over.
            web.restoreState(savedInstanceState)
        } else {
            // Without a request, the WebView stays blank.
            request?.let { web.loadUrl(authorizeUrl(it)) }
        }
        return root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the WebView's history into the same bundle that onCreateView later restores from.
        webView?.saveState(outState)
    }

    override fun onDestroyView() {
        // Clearing the field after destroy keeps onBackPressed and onSaveInstanceState away from a
        // released view.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    fun onBackPressed() {
        val web = webView
        // Example: after one link from the login page, back returns to the login page. A second
        // back, now with no history, cancels the login.
        if (web != null && web.canGoBack()) {
            web.goBack()
        } else {
            cancel()
        }
    }

    /**
     * Both the close control and a back press on the first page end here. The request passed on
     * may be null.
     */
    private fun cancel() {
        callback?.onCancel(request)
    }

    private inner class LoginWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Without a request nothing is intercepted, and the WebView loads every url itself.
            val request = request ?: return false
            // A prefix test, so the redirect uri followed by any query (code and state, or error)
            // is caught. Every other url loads normally.
            if (!url.startsWith(request.redirectUri)) return false
            callback?.onSuccess(request, LoginResponse.fromRedirect(url))
            // Returning true keeps the WebView from loading the redirect itself.
            return true
        }

        override fun onReceivedError(view: WebView, req: WebResourceRequest, error: WebResourceError) {
            // Failures of sub-resources such as images or scripts are ignored. Only a failure of
            // the page itself is reported.
            if (req.isForMainFrame) {
                callback?.onFail(TapTapException("Login page error: ${error.description}"))
            }
        }
    }

    companion object {
        /** The close control's click (set through LoginOptionClickListener). */
        @JvmStatic
        fun onCloseClick(fragment: WebLoginFragment, v: View) {
            // Has the same effect as pressing back on the first page.
            fragment.cancel()
        }

        /**
         * Builds the authorize address from a base chosen by region, with every authorize
         * parameter appended to the query.
         */
        internal fun authorizeUrl(request: LoginRequest): String {
            // Every region other than CN uses the global base.
            val base = when (request.regionType) {
                RegionType.CN -> "https://accounts.prod-cn.example/authorize"
                else -> "https://accounts.prod-global.example/authorize"
            }
            val builder = Uri.parse(base).buildUpon()
            // appendQueryParameter encodes each key and value, so values that contain & or = stay
            // intact.
            request.authorizeParams().forEach { (key, value) -> builder.appendQueryParameter(key, value) }
            return builder.build().toString()
        }
    }
}
