/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package air.com.galrelio.domino.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="air.com.galrelio.domino.android.permission.C2D_MESSAGE";
    }
}
