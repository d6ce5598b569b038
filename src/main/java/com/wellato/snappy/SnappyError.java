/*
 * Error type that carries a SnappyErrorCode and puts that code's name before its message.
 */
package com.wellato.snappy;

public class SnappyError extends Error{
    private static final long serialVersionUID = 1L;

    public SnappyErrorCode errorCode;

    @Override
    public String getMessage() {
        // errorCode must be set before the message is read, or this throws NullPointerException.
        return String.format("[%s] %s", errorCode.name(), super.getMessage());
    }
}
