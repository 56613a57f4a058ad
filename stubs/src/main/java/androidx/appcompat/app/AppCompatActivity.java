// Stand-in for androidx.appcompat's AppCompatActivity (an AAR the registries here do not serve as a
// plain jar): the privacy activities only use what a plain Activity has.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
