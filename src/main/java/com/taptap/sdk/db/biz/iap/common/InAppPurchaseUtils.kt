/*
 * Reflection helpers that log and return null instead of throwing, so callers test for null.
 */
package com.taptap.sdk.db.biz.iap.common

import com.taptap.sdk.kit.internal.TapLogger
import java.lang.reflect.Method

/**
 * Reflection on the Play billing library, which may be absent: every lookup or call gives null then.
 */
object InAppPurchaseUtils {
    private const val TAG = "InAppPurchaseUtils"

    /**
     * Only ClassNotFoundException is turned into null; other errors still propagate.
     */
    fun getClass(className: String): Class<*>? = try {
        Class.forName(className)
    } catch (e: ClassNotFoundException) {
        TapLogger.logw(TAG, "class not found: $className")
        null
    }

    fun getMethod(clazz: Class<*>, methodName: String, vararg args: Class<*>): Method? = try {
        clazz.getMethod(methodName, *args)
    } catch (e: NoSuchMethodException) {
        TapLogger.logw(TAG, "method not found: ${clazz.name}.$methodName")
        null
    }

    /**
     * Exceptions thrown by the target arrive wrapped and also give null, so a null result cannot
     * tell a failure from a method that returned null.
     */
    fun invokeMethod(clazz: Class<*>, method: Method, obj: Any?, vararg args: Any?): Any? = try {
        method.invoke(obj, *args)
    } catch (e: Exception) {
        TapLogger.loge(TAG, "invoke failed: ${clazz.name}.${method.name}", e)
        null
    }
}
