package com.lormeren.smartads.adremote.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.lormeren.smartads.adremote.data.Types.NetworkType;

/**
 * One ad unit of a tag row: its id ("value") and the network that serves it. The server sends the
 * network without its prefix, e.g. "ADMOB" for NETWORK_TYPE_ADMOB.
 */
public class TagValueData {

	private String value;
	private NetworkType network;

	public TagValueData(JSONObject dictionary) throws JSONException{
		this.value = dictionary.getString("value");
		this.network = NetworkType.valueOf("NETWORK_TYPE_" + dictionary.optString("network", "NONE"));
	}

	public String getValue(){
		return value;
	}

	public NetworkType getNetwork(){
		return network;
	}

	@Override
	public String toString(){
		return value;
	}
}
