package com.taptap.sdk.login

/**
 * Told of each change of the login status: 200001 success, 200002 failure, 200003 cancel,
 * 200004 logout.
 */
fun interface TapTapLoginCallback {
    fun onLoginStatusChange(action: Int)
}
