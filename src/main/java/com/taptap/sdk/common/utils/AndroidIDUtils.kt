/*
 * Reads the secure ANDROID_ID setting through the context's content resolver; the result may be
 * null.
 */
package com.taptap.sdk.common.utils

import android.content.Context
import android.provider.Settings

object AndroidIDUtils {
    fun getAndroidID(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
