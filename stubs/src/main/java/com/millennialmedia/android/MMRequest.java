// Stand-in for the Millennial Media SDK's (5.x) com.millennialmedia.android.MMRequest: the targeting
// of a request; the calling code sets none.
package com.millennialmedia.android;

public class MMRequest {
}
