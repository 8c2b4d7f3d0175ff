/*
 * Reads the device's advertising ids by reflection, so the app builds and runs without the OAID or
 * Play services libraries. Both calls give null before TapTapSdk.init has set the context. OAID is
 * read through OAIDStrategy1 on the caller's dispatcher, while GAID moves to the IO dispatcher. A
 * single instance is shared through getInstance.
 */
package com.taptap.sdk.db

import android.content.Context
import com.taptap.sdk.common.gaid.data.model.GAID
import com.taptap.sdk.common.oaid.strategy.OAIDStrategy1
import com.taptap.sdk.initializer.api.TapTapSdk
import com.taptap.sdk.kit.internal.TapLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The analytics module's device ids: OAID from the vendor OAID SDK (CN), GAID from Google Play
 * services (global). Either is null when its library is absent or gives no id.
 */
class TapDB private constructor() {

    /**
     * Runs on the caller's dispatcher; unlike getGAID it does not switch threads.
     */
    suspend fun getOAID(): String? {
        val context = TapTapSdk.context ?: return null
        val strategy = OAIDStrategy1(
            "com.bun.miitmdid.core.MdidSdkHelper",
            "com.bun.miitmdid.interfaces.IIdentifierListener",
            "com.bun.miitmdid.interfaces.IdSupplier",
        )
        // If any of the three classes is missing, this returns null before any call is tried.
        if (!strategy.loadClassesByReflect()) return null
        return try {
            strategy.tryGetOAIDByReflect(context, null)
        } catch (e: Exception) {
            TapLogger.loge(TAG, "OAID failed", e)
            null
        }
    }

    /**
     * getAdvertisingIdInfo blocks and must not run on the main thread, hence the IO dispatcher.
     */
    suspend fun getGAID(): String? = withContext(Dispatchers.IO) {
        val context = TapTapSdk.context ?: return@withContext null
        try {
            val info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                .getMethod("getAdvertisingIdInfo", Context::class.java).invoke(null, context)!!
            val gaid = GAID(
                info.javaClass.getMethod("getId").invoke(info) as String?,
                info.javaClass.getMethod("isLimitAdTrackingEnabled").invoke(info) as Boolean,
            )
            // With limit-ad-tracking on, the id is withheld even when one is present.
            if (gaid.isLimitAdTrackingEnabled) null else gaid.id
        } catch (e: Exception) {
            TapLogger.logw(TAG, "GAID unavailable: $e")
            null
        }
    }

    companion object {
        private const val TAG = "TapDB"

        private val INSTANCE by lazy { TapDB() }

        @JvmStatic
        fun getInstance(): TapDB = INSTANCE
    }
}
