/*
 * Never runs a login itself: every creation, restored or not, posts the fallback strategy with a
 * ServiceDisconnected error.
 */
package com.taptap.sdk.login.impl.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.taptap.sdk.login.impl.exception.CloudGameException

/**
 * Cloud game login needs TapTap's cloud game service, which this build does not bundle, so the
 * login falls back to the web page.
 */
internal class CloudGameLoginFragment : BaseLoginFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = request
        // Posted so the callback runs after onCreate has returned. On re-creation it is posted
        // again.
        Handler(Looper.getMainLooper()).post {
            callback?.executeFallbackStrategy(request, CloudGameException.ServiceDisconnected())
        }
    }
}
