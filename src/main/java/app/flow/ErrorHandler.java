/*
 * Kotlin one-argument function object that ignores its argument, hands its own arg field (null) to
 * the owner Listener's accept, and returns Unit.
 */
package app.flow;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class ErrorHandler extends Lambda implements Function1 {
    public final Listener owner;
    public final Object arg = null;

    @Override
    public final Object invoke(Object obj) {
        this.owner.accept(this.arg);
        return Unit.INSTANCE;
    }

    public ErrorHandler(Listener listener) {
        super(1);
        this.owner = listener;
    }
}
