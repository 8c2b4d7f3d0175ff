/*
 * Turns error code strings into fixed ApiErr objects, falling back to an UNKNOWN_ERROR that keeps
 * the raw string.
 */
package com.taptap.sdk.common.network.throwable

sealed interface ApiErr {
    val err: String

    object ERROR_BUSINESS_ERROR : ApiErr {
        override val err: String = "business_code_error"
    }

    object ERROR_SERVER_ERROR : ApiErr {
        override val err: String = "server_error"
    }

    object JSON_PARSE_ERROR : ApiErr {
        override val err: String = "json parse error"
    }

    object INVALID_TIME : ApiErr {
        override val err: String = "invalid_time"
    }

    object INVALID_CLIENT : ApiErr {
        override val err: String = "invalid_client"
    }

    object INVALID_REQUEST : ApiErr {
        override val err: String = "invalid_request"
    }

    object INVALID_GRANT : ApiErr {
        override val err: String = "invalid_grant"
    }

    /**
     * Holds any code string not matched by from, so the original text is kept, and equality
     * compares that text.
     */
    data class UNKNOWN_ERROR(override val err: String) : ApiErr

    companion object {
        /**
         * Lookup table for from: JSON_PARSE_ERROR is absent, so from("json parse error") returns
         * UNKNOWN_ERROR rather than that object.
         */
        private val DEFINED = listOf(
            ERROR_SERVER_ERROR,
            ERROR_BUSINESS_ERROR,
            INVALID_TIME,
            INVALID_CLIENT,
            INVALID_REQUEST,
            INVALID_GRANT
        )

        /**
         * Keys each listed object by its err and matches exactly, case-sensitive, e.g.
         * "invalid_grant" gives INVALID_GRANT, while "Invalid_Grant" gives UNKNOWN_ERROR.
         */
        fun from(error: String): ApiErr {
            return DEFINED.associateBy { it.err }[error] ?: UNKNOWN_ERROR(error)
        }
    }
}
