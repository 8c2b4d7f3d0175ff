package com.taptap.sdk.common.oaid.strategy;

import android.content.Context;

import com.taptap.sdk.common.oaid.version.Versions;

import kotlin.coroutines.Continuation;

import java.util.Set;

/**
 * Each implementation drives certain SDK versions by reflection. Call loadClassesByReflect before
 * the other methods.
 */
public interface OAIDStrategy {
    /**
     * 返回支持的版本
     *
     * @return Set<Versions>
     */
    Set<Versions> getSupportedVersion();

    /**
     * 尝试加载掌厂SDK的类，如果加载成功，代表支持
     *
     * @return true false
     */
    boolean loadClassesByReflect();

    /**
     * 初始化证书
     *
     * @param context Context
     * @param cert    String
     */
    void initPemCert(Context context, String cert);

    /**
     * 尝试通过反射获取OAID
     *
     * @param context   Context
     * @param cert      String
     * @param completed 获取完成的回调
     */
    Object tryGetOAIDByReflect(Context context, String cert, Continuation<? super String> completed);
}
