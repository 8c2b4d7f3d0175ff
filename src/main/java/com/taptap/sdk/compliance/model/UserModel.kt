/*
 * Holds the token and age of the user being checked, in one volatile slot shared across threads.
 */
package com.taptap.sdk.compliance.model

/**
 * The verified user of the running check: its anti-addiction token and its age.
 */
class UserModel(val accessToken: String, val ageLimit: Int) {
    companion object {
        @Volatile
        var currentUser: UserModel? = null
    }
}
