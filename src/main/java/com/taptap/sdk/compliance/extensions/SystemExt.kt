/*
 * Launches suspend blocks in the shared compliance scope on the IO or main dispatcher, builds
 * random strings, and prepares dialogs; setColumnContent combines the dialog helpers, filling a
 * vertical layout before clearing the title divider and hiding the navigation bar.
 */
package com.taptap.sdk.compliance.extensions

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import com.taptap.sdk.compliance.internal.getComplianceScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.random.Random

/**
 * Suspends the caller until the block finishes on the main thread, unlike runOnMain, which returns
 * a Job at once.
 */
internal suspend fun dispatchMain(block: suspend () -> Unit) {
    return withContext(Dispatchers.Main) {
        block()
    }
}

internal fun runAsync(block: suspend () -> Unit) = getComplianceScope().launch(Dispatchers.IO) {
    block()
}

internal fun runOnMainWithDelay(delayMillis: Long = 0L, block: suspend () -> Unit) = getComplianceScope().launch(Dispatchers.Main) {
    delay(delayMillis)
    block()
}

internal fun Dialog.fixHoloThemeIssue() {
    // 设置空白色的titleDivider
    try {
        // If no divider is found, the !! throws and the catch only prints the trace.
        val childView = findViewById<View>(context.resources.getIdentifier("android:id/titleDivider", null, null))
        childView!!.setBackgroundColor(Color.TRANSPARENT)
    }catch (throwable: Throwable){
        throwable.printStackTrace()
    }
}

internal fun getRandomString(length: Int): String {
    val str = "abcdefghijklmnopqrstuvwxyz0123456789"
    val sb = StringBuffer()
    // Each character is one of the 36 above; a length of 0 or less gives an empty string.
    for (i in 0 until length) {
        sb.append(str[Random.nextInt(str.length)])
    }
    return sb.toString()
}

internal fun runOnMain(block: suspend () -> Unit): Job {
    return runOnMainWithDelay(0, block)
}

internal fun Window.hideNavBar() {
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    // On any visibility change the listener reapplies a fuller set of fullscreen and sticky
    // immersive flags.
    decorView.setOnSystemUiVisibilityChangeListener {
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}

/** Shows the dialog's views as one plain column, with no title and not cancelable. */
internal fun Dialog.setColumnContent(build: LinearLayout.() -> Unit) {
    // Must come before setContentView, since Android rejects window features once content has been
    // added.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setCancelable(false)
    setContentView(LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(48, 48, 48, 48)
        build()
    })
    fixHoloThemeIssue()
    window?.hideNavBar()
}
