package com.taptap.sdk.common

import com.sun.net.httpserver.HttpServer
import com.taptap.sdk.common.network.provideRetrofit
import com.taptap.sdk.common.network.throwable.ApiErr
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.common.services.AuthorizationService
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import retrofit2.http.GET
import retrofit2.http.Query
import java.net.InetSocketAddress

class RetrofitProviderTest {

    @Serializable
    data class Greeting(val text: String)

    interface Api {
        @GET("greet")
        suspend fun greet(@Query("name") name: String): Greeting
    }

    private lateinit var server: HttpServer
    private var authorization: String? = null

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/greet") { ex ->
            authorization = ex.requestHeaders.getFirst("Authorization")
            val name = ex.requestURI.query.substringAfter("name=")
            val (status, body) = if (name == "nobody") {
                400 to """{"success":false,"now":1,"data":{"code":-1,"msg":"m","error":"invalid_grant","error_description":"d"}}"""
            } else {
                200 to """{"success":true,"now":1,"data":{"text":"hello $name","extra":1}}"""
            }
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("tapsdk.server", "http://127.0.0.1:${server.address.port}/")
    }

    @After
    fun tearDown() {
        System.clearProperty("tapsdk.server")
        server.stop(0)
    }

    @Test
    fun envelopeGivesDataOrTapNetworkExceptionOnTheServerThatThePropertyNames() = runBlocking {
        ServiceManager.registerService(AuthorizationService::class.java, object : AuthorizationService {
            override fun obtainAuthorization(url: String, method: String) = "MAC $method ${url.substringBefore('?')}"
        })
        val api = provideRetrofit("https://api.prod-cn.example").create(Api::class.java)
        assertEquals(Greeting("hello tap"), api.greet("tap"))
        assertEquals("MAC GET http://127.0.0.1:${server.address.port}/greet", authorization)
        try {
            api.greet("nobody")
            fail()
        } catch (e: TapNetworkException) {
            assertEquals(ApiErr.INVALID_GRANT, e.err.apiErr)
            assertEquals("d", e.err.response?.description)
        }
    }

    @Test
    fun apiErrMapsItsStrings() {
        assertEquals(ApiErr.INVALID_GRANT, ApiErr.from("invalid_grant"))
        assertEquals(ApiErr.ERROR_SERVER_ERROR, ApiErr.from("server_error"))
        assertEquals(ApiErr.ERROR_BUSINESS_ERROR, ApiErr.from("business_code_error"))
        assertEquals(ApiErr.UNKNOWN_ERROR("json parse error"), ApiErr.from("json parse error"))
        assertEquals(ApiErr.UNKNOWN_ERROR(""), ApiErr.from(""))
    }
}
