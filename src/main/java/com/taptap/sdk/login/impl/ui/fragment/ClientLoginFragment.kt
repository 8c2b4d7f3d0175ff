/*
 * Hands the login to an installed app. On first creation it builds an intent for the region's
 * action, copies every authorize parameter into it as an extra, and starts it from the activity
 * for a result. The answer comes back through onActivityResult and goes to the callback as a
 * LoginResponse. If no activity can handle the intent, the fallback strategy runs instead.
 */
package com.taptap.sdk.login.impl.ui.fragment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.taptap.sdk.login.impl.core.authorizeParams
import com.taptap.sdk.login.impl.data.model.Actions
import com.taptap.sdk.login.impl.data.model.LoginResponse

/**
 * Login through the installed TapTap app: it is started with the request's parameters and answers
 * with the redirect uri as its result data (no data or RESULT_CANCELED: the user cancelled).
 */
@Suppress("DEPRECATION")
internal class ClientLoginFragment : BaseLoginFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a request nothing is launched and the callback is never called.
        val request = request ?: return
        // Only the first creation launches the app. After re-creation, the result of the earlier
        // launch is what is awaited.
        if (savedInstanceState != null) return
        val intent = Intent((Actions.Companion as Actions.Companion).from(request.regionType).action)
        request.authorizeParams().forEach { (key, value) -> intent.putExtra(key, value) }
        try {
            // Started from the activity, whose onActivityResult hands the result back here.
            activity.startActivityForResult(intent, REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            // Posted to the main looper rather than called directly, so the fallback runs after
            // onCreate has returned.
            Handler(Looper.getMainLooper()).post { callback?.executeFallbackStrategy(request, null) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that carry any other request code are ignored.
        if (requestCode != REQUEST_CODE) return
        val request = request
        val redirect = data?.data
        // Only RESULT_OK with a data uri is parsed. RESULT_OK without data, or any other result
        // code, becomes a cancel response whose id is the request's state.
        val response = if (resultCode == Activity.RESULT_OK && redirect != null) {
            LoginResponse.fromRedirect(redirect.toString())
        } else {
            LoginResponse(id = request?.state, cancel = true)
        }
        // Cancels also arrive through onSuccess rather than onCancel, and the response's cancel
        // flag tells them apart. The request passed on may be null.
        callback?.onSuccess(request, response)
    }

    companion object {
        private const val REQUEST_CODE = 0x7a9
    }
}
