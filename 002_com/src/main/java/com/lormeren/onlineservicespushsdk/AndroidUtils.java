package com.lormeren.onlineservicespushsdk;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public class AndroidUtils {

    /**
     * @return The id of the drawable with that name, or 0 if there is none.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * @return The string resource with that name; throws Resources.NotFoundException if there is none.
     */
    public static String getStringResourceByName(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
