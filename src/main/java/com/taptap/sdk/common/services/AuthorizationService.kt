/*
 * Looked up through ServiceManager for each Retrofit request; a null answer leaves out the header.
 */
package com.taptap.sdk.common.services

/**
 * Gives the Authorization header value for a request of the logged-in account, or null.
 */
interface AuthorizationService {
    fun obtainAuthorization(url: String, method: String): String?
}
