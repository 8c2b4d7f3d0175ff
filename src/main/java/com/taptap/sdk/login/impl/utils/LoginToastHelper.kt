/*
 * Shows a short toast. It needs a thread with a Looper, normally the main thread.
 */
package com.taptap.sdk.login.impl.utils

import android.content.Context
import android.widget.Toast

internal object LoginToastHelper {
    fun showToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
