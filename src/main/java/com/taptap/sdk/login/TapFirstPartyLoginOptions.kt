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
        private var preApproved = false
        private var phoneVerifyToken: String? = null
        private var preferredLoginType: String? = null

        fun setPreApproved(preApproved: Boolean) = apply { this.preApproved = preApproved }

        fun setPhoneVerifyToken(token: String?) = apply { this.phoneVerifyToken = token }

        fun setPreferredLoginType(type: String?) = apply { this.preferredLoginType = type }

        fun build() = TapFirstPartyLoginOptions(preApproved, phoneVerifyToken, preferredLoginType)
    }
}
