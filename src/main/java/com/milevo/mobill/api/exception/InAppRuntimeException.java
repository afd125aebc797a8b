/*
 * Wraps a checked exception as unchecked, for code that can't declare it.
 */
package com.milevo.mobill.api.exception;

public class InAppRuntimeException extends RuntimeException {

    public InAppRuntimeException(Throwable cause) {
        super(cause);
    }
}
