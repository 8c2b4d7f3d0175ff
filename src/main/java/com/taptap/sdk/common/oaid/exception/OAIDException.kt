/*
 * A failure that carries its ErrorCode; the message shows the constant's name.
 */
package com.taptap.sdk.common.oaid.exception

import com.taptap.sdk.common.oaid.ErrorCode

class OAIDException(val errorCode: ErrorCode) : Exception("OAID failed: $errorCode")
