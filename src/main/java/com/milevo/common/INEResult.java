/*
 * Carries one server call's result code and message, built by InAppResponseListener and read by
 * the SDK's callbacks.
 */
package com.milevo.common;

import com.milevo.mobill.api.core.AbstractInAppRequester;

/**
 * The outcome of a server call; code 0 is success.
 */
public class INEResult {

    private final int code;

    private final String message;

    public INEResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Success is decided by the requester's success constant, so any other code, including the
     * failed default, counts as failure.
     */
    public boolean isSuccess() {
        return code == AbstractInAppRequester.DEFAULT_SUCCESS_CODE;
    }
}
