/*
 * A one-argument Kotlin function that resumes a waiting coroutine continuation with the OAID
 * string it receives.
 */
package com.taptap.sdk.common.oaid.strategy;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class ErrCodeCallback extends Lambda implements Function1 {
    final public Continuation<? super String> continuation;

    public ErrCodeCallback(Continuation<? super String> continuation) {
        super(1);
        this.continuation = continuation;
    }

    @Override
    public Object invoke(Object oaid) {
        invoke((String) oaid);
        return Unit.INSTANCE;
    }

    public final void invoke(String oaid) {
        // A plain value passed to resumeWith counts as a successful result, so the suspended
        // caller gets the string itself.
        this.continuation.resumeWith(oaid);
    }
}
