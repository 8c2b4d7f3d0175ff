package com.taptap.sdk.servicemanager.annotation

/**
 * Marks an implementation that is registered in ServiceManager under its service interface.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Service
