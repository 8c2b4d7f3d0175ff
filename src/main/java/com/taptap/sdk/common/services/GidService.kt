/*
 * Two id getters, and either one may return null.
 */
package com.taptap.sdk.common.services

interface GidService {
    fun getGid(): String?

    fun getTdid(): String?
}
