/*
 * Builds the login API client: the local getBaseUrl chooses a host from the isDev flag and the
 * configured region, and provideRetrofit then binds LoginApiService to that host.
 */
package com.taptap.sdk.login.impl.repository

import com.taptap.sdk.common.network.provideRetrofit
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions

internal fun provideLoginApiService(
    isDev: Boolean,
    options: TapTapSdkOptions,
): LoginApiService {
    // Picks the API host for the environment and region
    fun getBaseUrl(isDev: Boolean, type: RegionType): String = if (isDev) {
        // Only CN gets its own host; every other region value falls back to the global one, in
        // both branches.
        when (type) {
            RegionType.CN -> "https://api.staging-cn.example"
            else -> "https://api.staging-global.example"
        }
    } else {
        when (type) {
            RegionType.CN -> "https://api.prod-cn.example"
            else -> "https://api.prod-global.example"
        }
    }

    return provideRetrofit(
        getBaseUrl(isDev, options.region)
    ).create(LoginApiService::class.java)
}
