package com.taptap.sdk.login.impl.exception;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Extends Throwable directly, so a catch (Exception e) block does not catch these.
 */
public abstract class CloudGameException extends Throwable {

    private final Throwable cause;
    private final String message;

    private CloudGameException(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public /* synthetic */ CloudGameException(String message, Throwable cause, DefaultConstructorMarker defaultConstructorMarker) {
        this(message, cause);
    }

    /**
     * Message and cause come from this class's own fields, not from the Throwable superclass
     * state.
     */
    @Override
    public Throwable getCause() {
        return this.cause;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public static final class ServiceDisconnected extends CloudGameException {

        public ServiceDisconnected() {
            this(null, 1, null);
        }

        public ServiceDisconnected(String message) {
            super(message, null, null);
            Intrinsics.checkNotNullParameter(message, "message");
        }

        /**
         * Bit 1 of mask replaces the message with the default text.
         */
        public /* synthetic */ ServiceDisconnected(String message, int mask, DefaultConstructorMarker defaultConstructor) {
            this((mask & 1) != 0 ? "Cloud game service disconnected" : message);
        }
    }

    public static final class InitializeFailed extends CloudGameException {

        public InitializeFailed() {
            this(null, null, 3, null);
        }

        public InitializeFailed(String message, Throwable cause) {
            super(message, cause, null);
            Intrinsics.checkNotNullParameter(message, "message");
        }

        /**
         * Bit 1 of mask selects the default message and bit 2 forces a null cause. Mask 3, as used
         * by the no-argument constructor, applies both defaults.
         */
        public /* synthetic */ InitializeFailed(String message, Throwable cause, int mask, DefaultConstructorMarker defaultConstructor) {
            this((mask & 1) != 0 ? "Cloud game initialize failed" : message, (mask & 2) != 0 ? null : cause);
        }
    }

    public static final class LoginFailed extends CloudGameException {

        public LoginFailed(String message, Throwable cause) {
            super(message, cause, null);
            Intrinsics.checkNotNullParameter(message, "message");
        }

        public LoginFailed() {
            this(null, null, 3, null);
        }

        public /* synthetic */ LoginFailed(String message, Throwable cause, int mask, DefaultConstructorMarker defaultConstructor) {
            this((mask & 1) != 0 ? "Cloud game login failed" : message, (mask & 2) != 0 ? null : cause);
        }
    }

    public static final class ReceiptFailed extends CloudGameException {

        public ReceiptFailed(String message, Throwable cause) {
            super(message, cause, null);
            Intrinsics.checkNotNullParameter(message, "message");
        }

        public ReceiptFailed() {
            this(null, null, 3, null);
        }

        public /* synthetic */ ReceiptFailed(String message, Throwable cause, int mask, DefaultConstructorMarker defaultConstructor) {
            this((mask & 1) != 0 ? "Cloud game receipt message failed" : message, (mask & 2) != 0 ? null : cause);
        }
    }

    public static final class UnsupportedVersion extends CloudGameException {

        /**
         * Example: version "3" produces "Cloud game protocol version: 3 is not supported".
         */
        public UnsupportedVersion(String version) {
            super("Cloud game protocol version: " + version + " is not supported", null, null);
            Intrinsics.checkNotNullParameter(version, "version");
        }
    }
}
