/*
 * Checks that ApiErr.from maps known error strings to their fixed values and wraps any other text,
 * the empty string included, in UNKNOWN_ERROR, which compares equal by the wrapped text.
 */
package com.taptap.sdk.common

import com.taptap.sdk.common.network.throwable.ApiErr
import org.junit.Assert.assertEquals
import org.junit.Test

class ApiErrTest {

    @Test
    fun apiErrMapsItsStrings() {
        assertEquals(ApiErr.INVALID_GRANT, ApiErr.from("invalid_grant"))
        assertEquals(ApiErr.ERROR_SERVER_ERROR, ApiErr.from("server_error"))
        assertEquals(ApiErr.ERROR_BUSINESS_ERROR, ApiErr.from("business_code_error"))
        assertEquals(ApiErr.UNKNOWN_ERROR("json parse error"), ApiErr.from("json parse error"))
        assertEquals(ApiErr.UNKNOWN_ERROR(""), ApiErr.from(""))
    }
}
