package com.taptap.sdk.db.biz.iap.lib2plus

/**
 * A billing-library parameter class reached by reflection.
 */
interface IParamsWrapper
