/*
 * Starts PostToWallFacebook on behalf of the AIR side, passing five string arguments as intent
 * extras, and returns an FREObject Boolean. The arguments must come in the order name, caption,
 * description, link, pictureLink. Fewer than five arguments, or a null element, throws inside the
 * try; the exception is logged and the function returns null.
 */
package com.lormeren.mobile.ads.ane.functions.facebook;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class PostToWallFunction implements FREFunction {

    public static final String TAG = PostToWallFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject returnObject = null;

        try {
            GLog.d(TAG, "PostToWall Facebook");

            String name = args[0].getAsString();
            String caption = args[1].getAsString();
            String description = args[2].getAsString();
            String link = args[3].getAsString();
            String pictureLink = args[4].getAsString();

            Intent intent = new Intent(context.getActivity().getApplicationContext(), PostToWallFacebook.class);
            intent.putExtra("name", name);
            intent.putExtra("caption", caption);
            intent.putExtra("description", description);
            intent.putExtra("link", link);
            intent.putExtra("pictureLink", pictureLink);

            // True when the manifest declares the activity. If it does not, startActivityForResult
            // throws ActivityNotFoundException, the catch logs it, and null is returned rather
            // than false.
            Boolean declared = context.getActivity().getPackageManager().resolveActivity(intent, 0) != null;
            context.getActivity().startActivityForResult(intent, 2);
            returnObject = FREObject.newObject(declared);
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return returnObject;
    }

}
