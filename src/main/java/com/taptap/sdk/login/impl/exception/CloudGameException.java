/*
 * Groups the failures of the cloud-game login path into one hierarchy whose base constructor is
 * private, so only the nested subclasses can extend it. Each subclass supplies a default message,
 * and most also accept a caller's message and an optional cause. UnsupportedVersion builds its
 * message from the rejected version string.
 */
package com.taptap.sdk.login.impl.exception;

import kotlin.jvm.internal.Intrinsics;

/**
 * Message and cause live in this class's own fields, and getMessage and getCause are overridden to
 * return them, because the constructor never passes them to Throwable's constructor.
 */
public abstract class CloudGameException extends Throwable {

    private final Throwable cause;
    private final String message;

    private CloudGameException(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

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
            // Neither constructor takes a cause, so getCause on this type is always null.
            this("Cloud game service disconnected");
        }

        public ServiceDisconnected(String message) {
            super(message, null);
            Intrinsics.checkNotNullParameter(message, "message");
        }
    }

    public static final class InitializeFailed extends CloudGameException {

        public InitializeFailed() {
            this("Cloud game initialize failed", null);
        }

        public InitializeFailed(String message, Throwable cause) {
            super(message, cause);
            Intrinsics.checkNotNullParameter(message, "message");
        }
    }

    public static final class LoginFailed extends CloudGameException {

        public LoginFailed(String message, Throwable cause) {
            super(message, cause);
            Intrinsics.checkNotNullParameter(message, "message");
        }

        public LoginFailed() {
            this("Cloud game login failed", null);
        }
    }

    public static final class ReceiptFailed extends CloudGameException {

        public ReceiptFailed(String message, Throwable cause) {
            super(message, cause);
            Intrinsics.checkNotNullParameter(message, "message");
        }

        public ReceiptFailed() {
            this("Cloud game receipt message failed", null);
        }
    }

    public static final class UnsupportedVersion extends CloudGameException {

        public UnsupportedVersion(String version) {
            // For a version of "3", the message reads "Cloud game protocol version: 3 is not
            // supported".
            super("Cloud game protocol version: " + version + " is not supported", null);
            Intrinsics.checkNotNullParameter(version, "version");
        }
    }
}
