/*
 * Client login is available when the package manager resolves at least one activity for the
 * region's action intent. An empty match list means the web or fallback path is needed.
 */
package com.taptap.sdk.login.impl.utils

import android.app.Activity
import android.content.Intent
import com.taptap.sdk.login.impl.data.model.Actions

/**
 * Client login is possible when an installed app (the TapTap app) answers the region's action.
 */
internal object ClientLoginUtils {
    fun isClientLogin(activity: Activity, action: Actions): Boolean =
        activity.packageManager.queryIntentActivities(Intent(action.action), 0).isNotEmpty()
}
