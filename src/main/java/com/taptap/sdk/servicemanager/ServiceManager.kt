/*
 * Holds a process-wide map from interface class to implementation, safe for concurrent access. A
 * second registration for the same class replaces the first.
 */
package com.taptap.sdk.servicemanager

import java.util.concurrent.ConcurrentHashMap

/**
 * Lets one SDK module reach another's implementation through an interface.
 */
object ServiceManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> registerService(service: Class<T>, impl: T) {
        services[service] = impl
    }

    @JvmStatic
    fun <T : Any> getService(service: Class<T>): T? = service.cast(services[service])
}
