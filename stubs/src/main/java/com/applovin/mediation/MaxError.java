// Stand-in for AppLovin MAX's MaxError: a code and a message.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    /** The error an empty ad unit id gets, as every stand-in load reports it. */
    static MaxError invalidRequest() {
        return of(-1, "Invalid request: the ad unit id is empty");
    }

    static MaxError of(final int code, final String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public String toString() {
                return "MaxError(code=" + code + ", message=" + message + ")";
            }
        };
    }
}
