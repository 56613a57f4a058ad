// Stand-in for Coil's ImageLoader: loads a request's image URI into its target view on the main thread.
package coil;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import coil.request.ImageRequest;

public final class ImageLoader {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void enqueue(final ImageRequest request) {
        mainHandler.post(() -> {
            Object data = request.getData();
            if (request.getTarget() == null || data == null) return;
            request.getTarget().setImageURI(data instanceof Uri ? (Uri) data : Uri.parse(data.toString()));
        });
    }
}
