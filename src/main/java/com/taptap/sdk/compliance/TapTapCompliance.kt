/*
 * A static facade whose calls all forward to TapComplianceInternal, which holds the state. result
 * drops a code when no callback is set, so the callback must be registered before startup for
 * anything to arrive.
 */
package com.taptap.sdk.compliance

import android.app.Activity
import com.taptap.sdk.compliance.internal.TapComplianceInternal

/**
 * The anti-addiction module's entry: results reach the registered callback on the main thread.
 */
object TapTapCompliance {

    /** Checks [userId]: identity (real name), then whether the user may play now. */
    @JvmStatic
    fun startup(activity: Activity, userId: String) {
        TapComplianceInternal.startup(activity, userId)
    }

    /** Stops the running check and reports 1000. */
    @JvmStatic
    fun exit() {
        TapComplianceInternal.exit()
    }

    /** Replaces the callback registered before. */
    @JvmStatic
    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        TapComplianceInternal.callback = callback
    }
}
