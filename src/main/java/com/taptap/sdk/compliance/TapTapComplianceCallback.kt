/*
 * Receives every code the check reports. extra is null from exit and an empty map for 500.
 */
package com.taptap.sdk.compliance

interface TapTapComplianceCallback {
    /**
     * 500 may play, 1000 exited, 1001 switch account, 1030 outside the allowed time range,
     * 1050 time used up, 1100 age limit, 1200 a call failed, 9002 real-name verification closed.
     * [extra] carries "description" for the restrictions.
     */
    fun onComplianceResult(code: Int, extra: Map<String, Any>?)
}
