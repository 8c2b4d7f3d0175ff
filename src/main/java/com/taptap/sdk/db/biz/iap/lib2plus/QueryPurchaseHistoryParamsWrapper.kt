/*
 * Builds a Play Billing QueryPurchaseHistoryParams object through reflection, so the billing
 * library is only touched at runtime. The reflectParams getter looks up the params class, its
 * Builder, and the newBuilder, setProductType and build methods on every read.
 * getQueryPurchaseHistoryParams then chains newBuilder, setProductType and build, and gives null
 * as soon as any lookup or step yields null.
 */
package com.taptap.sdk.db.biz.iap.lib2plus

import com.taptap.sdk.db.biz.iap.common.InAppPurchaseUtils

import java.lang.reflect.Method

/**
 * 入参类 QueryPurchaseHistoryParams 封装
 */
class QueryPurchaseHistoryParamsWrapper : IParamsWrapper {

    /**
     * Every read repeats the lookup. The field is only assigned when all five handles resolve, so
     * a failed lookup keeps the earlier value, which is null if no lookup has ever succeeded.
     */
    var reflectParams: ReflectParams? = null
        private set
        get() {
            // 先确保 ReflectParams
            ensureReflectParams()
            return field
        }

    private fun ensureReflectParams() {
        // 获取 class
        val queryPurchaseHistoryParamsClazz =
            InAppPurchaseUtils.getClass("com.android.billingclient.api.QueryPurchaseHistoryParams")
        val builderClazz =
            InAppPurchaseUtils.getClass("com.android.billingclient.api.QueryPurchaseHistoryParams\$Builder")
        // If either class is absent, for example when the billing library is not on the classpath,
        // nothing is assigned.
        if (queryPurchaseHistoryParamsClazz != null && builderClazz != null) {
            // 获取 Method
            val newBuilder = InAppPurchaseUtils.getMethod(queryPurchaseHistoryParamsClazz, "newBuilder")
            val setProductType =
                InAppPurchaseUtils.getMethod(builderClazz, "setProductType", String::class.java)
            val build = InAppPurchaseUtils.getMethod(builderClazz, "build")
            if (newBuilder != null && setProductType != null && build != null) {
                reflectParams = ReflectParams(
                    queryPurchaseHistoryParamsClazz,
                    builderClazz,
                    newBuilder, setProductType, build
                )
            }
        }
    }

    /**
     * 类 QueryPurchaseHistoryParams 反射对象封装 (QueryPurchaseHistoryParams、Builder、无参方法 newBuilder、有参方法 setProductType、无参方法 build)
     */
    data class ReflectParams(
        internal val queryPurchaseHistoryParamsClazz: Class<*>,
        internal val builderClazz: Class<*>,
        internal val newBuilderMethod: Method,
        internal val setProductType: Method,
        internal val buildMethod: Method
    )

    /**
     * 调用 QueryPurchaseHistoryParams.newBuilder().setProductType(productType).build()
     */
    fun getQueryPurchaseHistoryParams(productType: String?): Any? {
        /**
         * A null or "" product type returns null before any reflection runs.
         */
        if (productType.isNullOrEmpty()) {
            return null
        }

        // getter 会先确保 ReflectParams
        reflectParams?.let { reflectParams ->
            val newBuilder =
                InAppPurchaseUtils.invokeMethod(
                    reflectParams.queryPurchaseHistoryParamsClazz,
                    reflectParams.newBuilderMethod,
                    null
                )

            // newBuilder is invoked with a null receiver, as a static method. A null builder ends
            // the chain.
            if (newBuilder == null) {
                return null
            }

            // The builder that setProductType returns, not the original newBuilder instance, is
            // what build is called on.
            val typedBuilder = InAppPurchaseUtils.invokeMethod(
                reflectParams.builderClazz,
                reflectParams.setProductType,
                newBuilder,
                productType
            )

            if (typedBuilder != null) {
                return InAppPurchaseUtils.invokeMethod(
                    reflectParams.builderClazz,
                    reflectParams.buildMethod,
                    typedBuilder
                )
            }
        }
        /**
         * Reached when the lookup failed or setProductType returned null.
         */
        return null
    }

}
