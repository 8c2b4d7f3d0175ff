/*
 * The InvocationHandler behind a dynamic proxy for a listener interface that is known only through
 * reflection. Object methods are answered locally, so the proxy behaves like an ordinary object.
 * An OnSupport call, in any letter case, reads the OAID through getOAID on the last argument and
 * hands it to onResult. Any exception on the way, including a null or non-string id, goes to
 * onError. The isSupport flag is never read, and every method returns null.
 */
package com.taptap.sdk.common.oaid.proxy

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * Stands for the vendor SDK's identifier listener: when the SDK calls OnSupport(isSupport, supplier),
 * the OAID read from the supplier goes to onResult; a missing supplier or a failed read to onError.
 */
class IdentifyListenerHandler(
    private val onResult: (String) -> Unit,
    private val onError: (Exception) -> Unit,
) : InvocationHandler {

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        if (method.declaringClass == Any::class.java) {
            return when (method.name) {
                "equals" -> proxy === args?.get(0)
                "hashCode" -> System.identityHashCode(proxy)
                else -> "IdentifyListenerHandler"
            }
        }
        if (method.name.equals("OnSupport", ignoreCase = true)) {
            try {
                val supplier = args?.lastOrNull() ?: throw IllegalStateException("No id supplier")
                onResult(supplier.javaClass.getMethod("getOAID").invoke(supplier) as String)
            } catch (e: Exception) {
                onError(e)
            }
        }
        return null
    }
}
