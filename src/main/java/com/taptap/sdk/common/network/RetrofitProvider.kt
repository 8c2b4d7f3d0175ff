/*
 * Builds the Retrofit instance for one base URL. Every request passes through one interceptor,
 * which rewrites the host, adds the Authorization header and turns a failed envelope into a
 * TapNetworkException. Bodies that get through are unwrapped by EnvelopeConverterFactory into the
 * caller's declared type. Retrofit asks converter factories in order, and EnvelopeConverterFactory
 * always answers for responses, so the kotlinx factory after it serves request bodies only.
 */
@file:JvmName("RetrofitProvider")

package com.taptap.sdk.common.network

import com.taptap.sdk.common.network.data.response.BaseResponse
import com.taptap.sdk.common.network.data.response.ErrResponse
import com.taptap.sdk.common.network.throwable.ApiErr
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.common.services.AuthorizationService
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.serialization.serializer
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.lang.reflect.Type

/**
 * Retrofit on OkHttp for a TapTap API host. The system property `tapsdk.server`, when set, replaces
 * the scheme, host and port of each request. Answers come in the BaseResponse envelope: the call returns
 * its data, or throws TapNetworkException when success is false (whatever the HTTP status).
 */
fun provideRetrofit(baseUrl: String): Retrofit {
    val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            var request = chain.request()
            // Read on every request, so setting the property takes effect without rebuilding the
            // client. Only the scheme, host and port change; the path and query stay.
            val server = System.getProperty("tapsdk.server")?.toHttpUrl()
            if (server != null) {
                request = request.newBuilder()
                    .url(request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build())
                    .build()
            }
            // Asked after the rewrite, so the header is made for the URL that is actually sent.
            // With no registered service, or a null answer, the request goes without the header.
            val authorization = ServiceManager.getService(AuthorizationService::class.java)
                ?.obtainAuthorization(request.url.toString(), request.method)
            if (authorization != null) {
                request = request.newBuilder().header("Authorization", authorization).build()
            }
            val response = chain.proceed(request)
            val envelope = runCatching {
                // peekBody buffers the body without consuming it, so the converter can read it
                // again. A body that is not an envelope decodes to null and passes through
                // unchanged.
                TapJson.json.decodeFromString(BaseResponse.serializer(), response.peekBody(Long.MAX_VALUE).string())
            }.getOrNull()
            if (envelope != null && !envelope.success) {
                // Closed before throwing because the caller never receives this response. Error
                // data that cannot be decoded leaves a null response inside Err.
                response.close()
                val err = runCatching { TapJson.json.decodeFromJsonElement(ErrResponse.serializer(), envelope.data) }.getOrNull()
                throw TapNetworkException(TapNetworkException.Err(err, ApiErr.from(err?.error ?: "")))
            }
            response
        }
        .build()
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(EnvelopeConverterFactory)
        .addConverterFactory(TapJson.json.asConverterFactory("application/json".toMediaType()))
        .build()
}

/**
 * Decodes a successful envelope's data as the type the service method declares.
 */
private object EnvelopeConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // Looked up when Retrofit asks for the converter, so a type with no serializer fails at
        // that point rather than on each body.
        val serializer = TapJson.json.serializersModule.serializer(type)
        return Converter<ResponseBody, Any?> { body ->
            val envelope = TapJson.json.decodeFromString(BaseResponse.serializer(), body.string())
            TapJson.json.decodeFromJsonElement(serializer, envelope.data)
        }
    }
}
