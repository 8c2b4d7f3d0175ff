/*
 * Reads a boolean flag from this app's own application meta-data.
 */
package com.taptap.sdk.login.impl.utils

import android.app.Activity
import android.content.pm.PackageManager

/**
 * A game built to run in TapTap's cloud gaming says so with the application meta-data
 * `com.taptap.sdk.cloud_game` set to true.
 */
internal object CloudGameUtils {
    private const val META_CLOUD_GAME = "com.taptap.sdk.cloud_game"

    /**
     * A missing meta-data bundle, a missing key, a non-boolean value or a failed package lookup
     * all count as not a cloud game.
     */
    fun isCloudGame(activity: Activity): Boolean = try {
        activity.packageManager
            .getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            .metaData?.getBoolean(META_CLOUD_GAME, false) ?: false
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
