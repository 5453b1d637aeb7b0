// Stand-in for the User Messaging Platform's FormError: why a consent step failed.
package com.google.android.ump;

public class FormError {
    /** Codes of the real FormError.ErrorCode. */
    static final int INTERNAL_ERROR = 1;
    static final int INVALID_OPERATION = 3;

    final int errorCode;
    final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
