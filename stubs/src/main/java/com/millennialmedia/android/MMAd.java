// Stand-in for the Millennial Media SDK's (5.x) com.millennialmedia.android.MMAd: an ad placement,
// named by its apid.
package com.millennialmedia.android;

public interface MMAd {
}
