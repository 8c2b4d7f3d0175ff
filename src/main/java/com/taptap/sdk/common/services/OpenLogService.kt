/*
 * Two calls that set and clear the open id; neither returns anything.
 */
package com.taptap.sdk.common.services

/**
 * The log module's account: the open id its reports are tied to.
 */
interface OpenLogService {
    fun login(openId: String)

    fun logout()
}
