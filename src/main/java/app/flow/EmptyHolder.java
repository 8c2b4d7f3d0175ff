/*
 * Wraps a Payload in an Object field and prints it as Empty[value].
 */
package app.flow;

import app.core.Payload;

public final class EmptyHolder {
    public final Object value;

    @Override
    public final String toString() {
        return "Empty[" + this.value + "]";
    }

    public EmptyHolder(Payload payload) {
        this.value = payload;
    }
}
