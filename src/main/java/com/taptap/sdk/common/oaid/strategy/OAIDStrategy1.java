/*
 * Implements OAIDStrategy by driving an external identifier SDK only through reflection, for the
 * two versions set in the constructor. loadClassesByReflect must run first, because it fills the
 * ReflectInvoker fields that every other method reads. tryGetOAIDByReflect turns the SDK's
 * listener callbacks into one coroutine result. It installs the certificate, builds a dynamic
 * proxy of the listener interface, and starts the SDK with that proxy. The proxy's handler holds a
 * success callback and a failure callback that share one SafeContinuation.
 */
package com.taptap.sdk.common.oaid.strategy;

import android.content.Context;

import com.taptap.sdk.common.oaid.ErrorCode;
import com.taptap.sdk.common.oaid.exception.OAIDException;
import com.taptap.sdk.common.oaid.proxy.IdentifyListenerHandler;
import com.taptap.sdk.common.oaid.version.Versions;

import reflect.ReflectInvoker;

import kotlin.ResultKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import java.lang.reflect.Proxy;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class OAIDStrategy1 implements OAIDStrategy {
    final private String mdidSdkHelperClass;
    final private String identifierListenerClass;
    final private String idSupplierClass;
    final private Set<Versions> supportedVersion;

    @Nullable
    private ReflectInvoker mdidSdkHelper;
    @Nullable
    private ReflectInvoker supplier;

    @Nullable
    private ReflectInvoker identifyListener;

    public OAIDStrategy1(@NotNull String mdidSdkHelperClass, @NotNull String identifierListenerClass, @NotNull String idSupplierClass) {
        this.mdidSdkHelperClass = mdidSdkHelperClass;
        this.identifierListenerClass = identifierListenerClass;
        this.idSupplierClass = idSupplierClass;
        this.supportedVersion = SetsKt.setOf(Versions.V_1_0_22, Versions.V_1_0_23);
    }

    @NotNull
    @Override
    public Set<Versions> getSupportedVersion() {
        return supportedVersion;
    }

    /**
     * Does nothing while the helper class is not loaded. Any failure is only printed, so a bad
     * certificate does not stop the OAID request that calls this.
     */
    @Override
    public void initPemCert(@NotNull Context context, String cert) {
        try {
            ReflectInvoker sdkHelper = this.mdidSdkHelper;
            if (sdkHelper != null) {
                sdkHelper.call("InitCert", context, cert);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean loadClassesByReflect() {
        try {
            mdidSdkHelper = ReflectInvoker.forName(mdidSdkHelperClass);
            identifyListener = ReflectInvoker.forName(identifierListenerClass);
            supplier = ReflectInvoker.forName(idSupplierClass);

            // Success needs only the helper and listener classes; the supplier lookup does not
            // affect the result. A throwable from any lookup also yields false.
            return mdidSdkHelper != null && identifyListener != null;
        } catch (Throwable e) {
            return false;
        }
    }

    private int initSdk(@NotNull Context context, Object listener) {
        ReflectInvoker sdkHelper = this.mdidSdkHelper;
        if (sdkHelper == null) {
            throw new IllegalStateException("Required value was null.");
        }
        // The SDK's integer status comes back boxed, so it is read through Number and then mapped
        // to an ErrorCode.
        Object result = sdkHelper
                .call(
                        "InitSdk",
                        context, true, listener
                ).value;

        return ((Number) result).intValue();
    }

    @Nullable
    @Override
    public Object tryGetOAIDByReflect(@NotNull Context context, @Nullable String cert, @NotNull Continuation<? super String> completed) {
        // The SafeContinuation lets the listener resume on the intercepted dispatcher. If nothing
        // has resumed it yet, getOrThrow returns the suspended marker instead of blocking.
        SafeContinuation<String> continuation = new SafeContinuation<>(IntrinsicsKt.intercepted(completed));
        try {
            // 初始化证书
            this.initPemCert(context, cert);

            // 初始化SDK
            Object listener = Proxy.newProxyInstance(
                    context.getClassLoader(),
                    new Class<?>[]{identifyListener != null ? identifyListener.clazz : null},
                    new IdentifyListenerHandler(
                            new ErrCodeCallback(continuation), new ErrorCallback(continuation)
                    )
            );
            int result = this.initSdk(context, listener);
            ErrorCode err = ErrorCode.Companion.from(result);
            switch (err) {
                // Both codes leave the continuation open, so the proxy's callbacks supply the OAID
                // or the error later.
                case INIT_INFO_RESULT_OK:
                case INIT_INFO_RESULT_DELAY:
                    break;
                default:
                    // Any other status, for example an init failure code, ends the request with an
                    // OAIDException carrying that code.
                    continuation.resumeWith(ResultKt.createFailure(new OAIDException(err)));
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            continuation.resumeWith(ResultKt.createFailure(exception));
        }
        // Returns the OAID if already resumed, throws a recorded failure, or reports suspension to
        // the coroutine machinery.
        return continuation.getOrThrow();
    }
}
