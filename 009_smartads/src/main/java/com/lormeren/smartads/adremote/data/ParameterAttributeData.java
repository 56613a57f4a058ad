package com.lormeren.smartads.adremote.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.lormeren.smartads.adremote.Attribute;

/**
 * One named parameter of a country's configuration, e.g. {"attribute": "events_to_enable_fullscreen", "value": "10"}.
 */
public class ParameterAttributeData extends Attribute {

	public ParameterAttributeData(JSONObject dictionary) throws JSONException{
		super(dictionary.getString("attribute"), dictionary.getString("value"));
	}
}
