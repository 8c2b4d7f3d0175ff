/*
 * A one-argument Kotlin function that ends a waiting coroutine with an error, so the exception it
 * receives is thrown at the suspension point.
 */
package com.taptap.sdk.common.oaid.strategy;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ErrorCallback extends Lambda implements Function1 {
    final public Continuation<? super String> continuation;

    public ErrorCallback(Continuation<? super String> continuation) {
        super(1);
        this.continuation = continuation;
    }

    @Override
    public Object invoke(Object error) {
        // A non-Exception argument fails this cast with ClassCastException; Unit is returned
        // because Function1 must return a value.
        invoke((Exception) error);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull Exception error) {
        // createFailure wraps the exception in a failed result, so the resumed caller sees it
        // thrown rather than returned.
        this.continuation.resumeWith(ResultKt.createFailure(error));
    }
}
