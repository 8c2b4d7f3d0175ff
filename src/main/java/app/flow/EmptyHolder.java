package app.flow;

import app.text.StringUtil;

import app.core.Payload;

/**
 * Prints as Empty[value], using the held value's own toString.
 */
public final class EmptyHolder {
    public final Object value;

    @Override
    public final String toString() {
        return StringUtil.newBuilder("Empty[").append(this.value).append(']').toString();
    }

    public EmptyHolder(Payload payload) {
        this.value = payload;
    }
}
