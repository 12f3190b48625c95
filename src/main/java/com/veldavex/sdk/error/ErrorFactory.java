package com.veldavex.sdk.error;

import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.exception.ErrorLevel;

public class ErrorFactory {

    public static ApiException create(int code, String message, ErrorLevel level) {
        return new ApiException(code, message, level);
    }

    public static ApiException missingSecretKeyException() {
        return create(1001, "Secret key is missing. Initialize the SDK with your secret key.", ErrorLevel.ERROR);
    }

    public static ApiException missingAppIdException() {
        return create(1002, "App id is missing. Initialize the SDK with your app id.", ErrorLevel.ERROR);
    }

    public static ApiException missingUserIdException() {
        return create(1003, "User id is missing. Initialize the SDK with the user id.", ErrorLevel.ERROR);
    }
}
