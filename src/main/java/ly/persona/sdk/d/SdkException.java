/*
 * Checked exception carrying an integer error code alongside a message, a cause, or both; the
 * constructors are private, so instances come only from the matching static create factories.
 */
package ly.persona.sdk.d;

/**
 * Sdk内异常封装
 */
public final class SdkException extends Exception {

    /**
     * 错误代码
     */
    private int errorCode;

    public static SdkException create(int code, String msg) {
        return new SdkException(code, msg);
    }

    public static SdkException create(int code, Throwable exception) {
        return new SdkException(code, exception);
    }

    public static SdkException create(int code, String msg, Throwable exception) {
        return new SdkException(code, msg, exception);
    }

    /**
     * Each constructor hands the message and/or cause to Exception and then stores the code.
     */
    private SdkException(int code, String msg) {
        super(msg);
        this.errorCode = code;
    }

    private SdkException(int code, Throwable exception) {
        super(exception);
        this.errorCode = code;
    }

    private SdkException(int code, String msg, Throwable exception) {
        super(msg, exception);
        this.errorCode = code;
    }

}
