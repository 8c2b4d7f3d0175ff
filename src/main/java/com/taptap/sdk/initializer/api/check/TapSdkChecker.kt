/*
 * Tells whether the SDK has been initialized, judged by its stored options.
 */
package com.taptap.sdk.initializer.api.check

import com.taptap.sdk.initializer.api.TapTapSdk

object TapSdkChecker {
    /**
     * True once TapTapSdk.init has run.
     */
    @JvmStatic
    fun checkInitialize(): Boolean = TapTapSdk.options != null
}
