/*
 * Options for a first-party login, created only through Builder.
 */
package com.taptap.sdk.login

/**
 * Options of a first-party login; they travel in the login request.
 */
class TapFirstPartyLoginOptions private constructor(
    val preApproved: Boolean,
    val phoneVerifyToken: String?,
    val preferredLoginType: String?,
) {
    class Builder {
        /**
         * Always false and two nulls, so authorizeParams adds none of pre_approved,
         * phone_verify_token or preferred_login_type.
         */
        fun build() = TapFirstPartyLoginOptions(false, null, null)
    }
}
