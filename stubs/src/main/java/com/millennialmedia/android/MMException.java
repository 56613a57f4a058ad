// Stand-in for the Millennial Media SDK's (5.x) com.millennialmedia.android.MMException: why a
// request or a display failed.
package com.millennialmedia.android;

public class MMException extends Exception {

    public MMException(String message) {
        super(message);
    }
}
