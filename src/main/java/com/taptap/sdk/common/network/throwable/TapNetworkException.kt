/*
 * An IOException, so OkHttp and Retrofit hand it to the caller; its message is the text of Err.
 */
package com.taptap.sdk.common.network.throwable

import com.taptap.sdk.common.network.data.response.ErrResponse
import java.io.IOException

/**
 * A server answer whose envelope says success=false; err.apiErr names the error.
 */
class TapNetworkException(val err: Err) : IOException(err.toString()) {

    data class Err(val response: ErrResponse?, val apiErr: ApiErr)
}
