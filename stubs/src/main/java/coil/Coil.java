// Stand-in for Coil's Coil entry point: hands out the shared ImageLoader.
package coil;

import android.content.Context;

public final class Coil {
    private static ImageLoader imageLoader;

    private Coil() {}

    public static synchronized ImageLoader imageLoader(Context context) {
        if (imageLoader == null) imageLoader = new ImageLoader();
        return imageLoader;
    }
}
