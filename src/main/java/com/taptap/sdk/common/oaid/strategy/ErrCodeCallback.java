package com.taptap.sdk.common.oaid.strategy;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

/**
 * Completes the coroutine successfully with the string it receives, which becomes the returned
 * OAID.
 */
final class ErrCodeCallback extends Lambda implements Function1 {
    final public Continuation<String> continuation;

    public ErrCodeCallback(Continuation<? super String> c) {
        super(1);
        continuation = (Continuation<String>) c;
    }

    @Override
    public Object invoke(Object errInfo) {
        invoke((String) errInfo);
        return Unit.INSTANCE;
    }

    public final void invoke(String errInfo) {
        this.continuation.resumeWith(errInfo);
    }
}
