/*
 * Carries a login's outcome; fromRedirect fills it from the query of the redirect uri.
 */
package com.taptap.sdk.login.impl.data.model

import android.net.Uri

/**
 * What the login page or the TapTap app answered: id is the state it echoes.
 */
internal data class LoginResponse(
    val id: String?,
    val code: String? = null,
    val errorMessage: String? = null,
    val cancel: Boolean = false,
    val serverUri: String? = null,
) {
    companion object {
        /**
         * Reads the redirect `tapoauth://authorize?code=..&state=..` (or `error=..`).
         */
        fun fromRedirect(uri: String): LoginResponse {
            // Query parameters can be read only from a hierarchical uri; an opaque one throws
            // UnsupportedOperationException.
            val parsed = Uri.parse(uri)
            // Absent parameters stay null and cancel stays false, so ?code=c1&state=s1 gives id
            // s1, code c1 and no error.
            return LoginResponse(
                id = parsed.getQueryParameter("state"),
                code = parsed.getQueryParameter("code"),
                errorMessage = parsed.getQueryParameter("error"),
                serverUri = uri
            )
        }
    }
}
