/*
 * Builds a Play Billing SkuDetailsParams object through reflection, so the billing classes are
 * only looked up at runtime. getSkuDetailsParams first resolves the params class, its Builder and
 * four methods into a ReflectParams record. It then chains newBuilder, setType, setSkusList and
 * build, and returns null at the first step that fails. The lookup runs again on every call, and
 * reflectParams holds the last complete result.
 */
package com.taptap.sdk.db.biz.iap.lib2plus

import com.taptap.sdk.db.biz.iap.common.InAppPurchaseUtils
import java.lang.reflect.Method

/**
 * See [com.android.billingclient.api.SkuDetailsParams]
 */
internal class SkuDetailsParamsWrapper : IParamsWrapper {

    /**
     * Param fields need be reflected :
     * - [skuDetailsParamsClazz]
     * - [newBuilderMethod]
     * - [buildMethod]
     * - [setSkusListMethod]
     * - [setTypeMethod]
     */
    data class ReflectParams(
        internal val skuDetailsParamsClazz: Class<*>,
        internal val builderClazz: Class<*>,
        internal val newBuilderMethod: Method,
        internal val setTypeMethod: Method,
        internal val setSkusListMethod: Method,
        internal val buildMethod: Method,
    )

    /**
     * Stays null until both classes and all four methods resolve; a later failed lookup returns
     * early and leaves an earlier value in place.
     */
    private var reflectParams: ReflectParams? = null

    private fun ensureReflectParams() {
        val skuDetailsParamsClazz =
            InAppPurchaseUtils.getClass("com.android.billingclient.api.SkuDetailsParams")
        val builderClazz =
            InAppPurchaseUtils.getClass("com.android.billingclient.api.SkuDetailsParams\$Builder")
        // If either class cannot be found, nothing is stored and reflectParams keeps its previous
        // value.
        if (skuDetailsParamsClazz != null && builderClazz != null) {
            val newBuilderMethod =
                InAppPurchaseUtils.getMethod(skuDetailsParamsClazz, "newBuilder")
            val setTypeMethod =
                InAppPurchaseUtils.getMethod(
                    builderClazz,
                    "setType",
                    String::class.java
                )
            val setSkusListMethod =
                InAppPurchaseUtils.getMethod(
                    builderClazz,
                    "setSkusList",
                    List::class.java
                )
            val buildMethod =
                InAppPurchaseUtils.getMethod(builderClazz, "build")
            // All four methods must resolve, so a partly resolved set is never stored.
            if (newBuilderMethod == null || setTypeMethod == null
                || setSkusListMethod == null || buildMethod == null
            ) return
            this.reflectParams = ReflectParams(
                skuDetailsParamsClazz,
                builderClazz,
                newBuilderMethod,
                setTypeMethod,
                setSkusListMethod,
                buildMethod
            )
        }
    }

    fun getReflectParams(): ReflectParams? {
        ensureReflectParams()
        return reflectParams
    }

    fun getSkuDetailsParams(productType: String?, skuList: List<String?>?): Any? {
        // A null or empty type or list returns null before any reflection; for example, skuList =
        // [] gives null.
        if (productType.isNullOrEmpty() || skuList == null || skuList.isEmpty()) return null
        ensureReflectParams()
        val reflectSkuDetailsParams = reflectParams ?: return null
        // newBuilder is called with a null receiver, so it is treated as a static method.
        val builder =
            InAppPurchaseUtils.invokeMethod(
                reflectSkuDetailsParams.skuDetailsParamsClazz,
                reflectSkuDetailsParams.newBuilderMethod,
                null
            ) ?: return null
        // The value each setter returns is used as the receiver of the next call, and a null
        // return ends the chain.
        val typedBuilder = InAppPurchaseUtils.invokeMethod(
            reflectSkuDetailsParams.builderClazz,
            reflectSkuDetailsParams.setTypeMethod,
            builder,
            productType
        ) ?: return null
        val skusBuilder = InAppPurchaseUtils.invokeMethod(
            reflectSkuDetailsParams.builderClazz,
            reflectSkuDetailsParams.setSkusListMethod,
            typedBuilder,
            skuList
        )
        // build runs only when setSkusList gave a non-null builder; its result is returned as the
        // params object.
        return skusBuilder?.let {
            InAppPurchaseUtils.invokeMethod(reflectSkuDetailsParams.builderClazz, reflectSkuDetailsParams.buildMethod, it)
        }

    }
}
