/*
 * Reports technical and business logs as an action with string parameters.
 */
package com.taptap.sdk.kit.internal.openlog

interface ITapOpenlog {
    fun reportTechnicalLog(action: String, params: Map<String, String>)

    fun reportBusinessLog(tag: String = "", action: String, params: Map<String, String>)
}
