package com.veldavex.sdk.exception;

/**
 * An error of a request, with the SDK's error code (e.g. 1008: the server's error_desc).
 */
public class ApiException extends Exception {
    private final int code;
    private final ErrorLevel level;

    public ApiException(int code, String message, ErrorLevel level) {
        super(message);
        this.code = code;
        this.level = level;
    }

    public int getCode() {
        return code;
    }
}
