package com.lormeren.mobile.blackscreen.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Context of the blackscreen extension. It offers no functions.
 */
public class ExtensionContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		return new HashMap<String, FREFunction>();
	}

	@Override
	public void dispose() {
	}
}
