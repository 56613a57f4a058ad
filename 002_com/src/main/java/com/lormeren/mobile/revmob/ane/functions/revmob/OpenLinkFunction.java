/*
 * Native AIR extension function that opens the AppOfDay activity. It builds an explicit intent and
 * asks the package manager whether that intent resolves. It starts the activity only when it does,
 * and returns that result to the caller as a Boolean.
 */
package com.lormeren.mobile.revmob.ane.functions.revmob;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.revmob.GLog;
import com.lormeren.mobile.revmob.activity.AppOfDay;
import com.lormeren.mobile.revmob.ane.ExtensionContext;

public class OpenLinkFunction implements FREFunction {

	public static final String  TAG = OpenLinkFunction.class.getName();
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		//The extension's context
		@SuppressWarnings("unused")
		ExtensionContext ctx = (ExtensionContext) context;
		//FREObject that will be returned
		FREObject returnObject = null;
		
		try{
			GLog.d(TAG, "RevMob Open Link Function");
			
			Intent i;
			i = new Intent(context.getActivity().getApplicationContext(), AppOfDay.class);
			// resolveActivity returns null when no component matches, so startActivity is only
			// reached when it cannot fail with ActivityNotFoundException. On any exception the
			// caller gets null instead of a Boolean.
			Boolean isActivityDeclared = context.getActivity().getPackageManager().resolveActivity(i, 0) != null;
			if (isActivityDeclared) {
				context.getActivity().startActivity(i);
			}
			returnObject = FREObject.newObject(isActivityDeclared);

		}catch(Exception e){
			e.printStackTrace();
			GLog.e(TAG, e.getMessage(), e);
		}
		
		return returnObject;
	}
}
