/*
 * Callback contract: accept takes any value, and apply takes a Kotlin Continuation.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface Listener {
    void accept(Object value);

    Object apply(Continuation continuation);
}
