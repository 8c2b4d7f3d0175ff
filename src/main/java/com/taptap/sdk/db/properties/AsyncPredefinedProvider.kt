/*
 * Collects device identifiers into a map: gid and tdid come from the GidService looked up at
 * construction, plus one advertising identifier chosen by region from the TapDB singleton.
 */
package com.taptap.sdk.db.properties

import com.taptap.sdk.common.services.GidService
import com.taptap.sdk.db.TapDB
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.servicemanager.ServiceManager

internal class AsyncPredefinedProvider(private val options: TapTapSdkOptions) {

    /**
     * Null when ServiceManager has no GidService, so gid and tdid are then stored as entries with
     * null values.
     */
    private val gidService: GidService? =
        ServiceManager.getService(GidService::class.java)

    suspend fun provide(): Map<String, Any?> {
        val properties: HashMap<String, Any?> = HashMap()
        //  #1 GID
        TapLogger.logi(TAG, "GID: ${gidService?.getGid()}")
        // Read twice, once for the log and once here, so the logged and stored values come from
        // separate calls.
        properties["gid"] = gidService?.getGid()

        // #2 TDID
        TapLogger.logi(TAG, "TDID: ${gidService?.getTdid()}")
        properties["tdid"] = gidService?.getTdid()

        // #3 OAID / GAID
        when (options.region) {
            RegionType.CN -> {
                // #3 OAID
                val oaid = TapDB.getInstance().getOAID()
                TapLogger.logi(TAG, "oaid: $oaid")
                properties["oaid"] = oaid
            }
            RegionType.GLOBAL -> {
                // #3 GAID
                val gaid = TapDB.getInstance().getGAID()
                TapLogger.logi(TAG, "gaid: $gaid")
                properties["device_id2"] = gaid
            }
        }

        return properties
    }

    companion object {
        private const val TAG = "AsyncPredefinedProvider"
    }
}
