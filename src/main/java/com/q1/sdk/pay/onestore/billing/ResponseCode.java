/*
 * OneStore billing result codes, each with an English message, and a lookup from the raw number.
 */
package com.q1.sdk.pay.onestore.billing;

/**
 * OneStore's in-app billing response codes.
 */
public enum ResponseCode {
    /**
     * Codes 0 to 13 run without gaps; only the undefined marker stands apart.
     */
    RESULT_OK(0, "Success"),
    RESULT_USER_CANCELED(1, "Payment was cancelled by the user"),
    RESULT_SERVICE_UNAVAILABLE(2, "The device is not connected to the network"),
    RESULT_BILLING_UNAVAILABLE(3, "An error occurred while processing the purchase"),
    RESULT_ITEM_UNAVAILABLE(4, "The item is not on sale or cannot be bought"),
    RESULT_DEVELOPER_ERROR(5, "The request is not valid"),
    RESULT_ERROR(6, "An unknown error occurred"),
    RESULT_ITEM_ALREADY_OWNED(7, "The item is already owned"),
    RESULT_ITEM_NOT_OWNED(8, "The item is not owned"),
    RESULT_FAIL(9, "The payment failed"),
    RESULT_NEED_LOGIN(10, "The user must log in to the store"),
    RESULT_NEED_UPDATE(11, "The store app must be updated"),
    RESULT_SECURITY_ERROR(12, "The request came from an abnormal app"),
    RESULT_BLOCKED_APP(13, "The request is blocked"),
    ERROR_UNDEFINED_CODE(1004, "The response code is not defined");

    /**
     * The raw number that fromCode matches.
     */
    private final int code;
    private final String message;

    ResponseCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Scans every constant in declaration order and returns the first whose number matches.
     */
    public static ResponseCode fromCode(int code) {
        for (ResponseCode responseCode : values()) {
            if (responseCode.code == code)
                return responseCode;
        }
        // A number with no match, such as 42, gives this marker, as 1004 itself also does.
        return ERROR_UNDEFINED_CODE;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For RESULT_OK this gives ResponseCode{RESULT_OK, code=0, message=Success}.
        return "ResponseCode{" + name() + ", code=" + code + ", message=" + message + "}";
    }
}
