package app.core;

/**
 * A value that EmptyHolder holds and prints.
 */
public interface Payload {
}
