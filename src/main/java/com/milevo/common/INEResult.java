package com.milevo.common;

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

    public boolean isSuccess() {
        return code == 0;
    }
}
