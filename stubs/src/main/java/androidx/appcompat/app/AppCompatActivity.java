// Stand-in for androidx.appcompat's AppCompatActivity (an AAR the registries here do not serve as a
// plain jar): the privacy activities only use what a plain Activity has. The compile-time Activity
// (Robolectric's android-all) marks findViewById @Nullable, where the SDK's android.jar leaves Kotlin
// a platform type; this override restores a type Kotlin can assign to a non-null view property.
package androidx.appcompat.app;

import android.app.Activity;
import android.view.View;

import org.jetbrains.annotations.NotNull;

public class AppCompatActivity extends Activity {

    @Override
    @NotNull
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }
}
