/*
 * Parses one element of the configuration's parameters array into a country code and a list of
 * ParameterAttributeData. The list is built from the bannerAttributeConfig array, one object per
 * element, in the same order.
 */
package com.lormeren.smartads.adremote.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterData {

	private String countryISO2;
	private List<ParameterAttributeData> bannerAttributeConfig;
	
	/**
	 * A null or empty dictionary leaves countryISO2 null and the attribute list empty. Otherwise
	 * both keys must be present, and an element that is not an object makes getJSONObject throw
	 * JSONException.
	 */
	public ParameterData(JSONObject dictionary) throws JSONException{
		this.bannerAttributeConfig = new ArrayList<ParameterAttributeData>();
		
		JSONObject parameterAttributesDictionary;
		JSONArray parameterAttributesList;
		
		if(dictionary != null && dictionary.length() > 0){
			setCountryISO2(dictionary.getString("countryISO2"));
			
			parameterAttributesList = dictionary.getJSONArray("bannerAttributeConfig");
			
			for(int i=0; i<parameterAttributesList.length(); i++){
				parameterAttributesDictionary = parameterAttributesList.getJSONObject(i);
				this.bannerAttributeConfig.add(new ParameterAttributeData(parameterAttributesDictionary));
			}
		}
	}
	
	public List<ParameterAttributeData> getBannerAttributeConfig(){
		return bannerAttributeConfig;
	}
	
	public void setBannerAttributeConfig(List<ParameterAttributeData> bannerAttributeConfig){
		this.bannerAttributeConfig = bannerAttributeConfig;
	}
	
	public String getCountryISO2(){
		return countryISO2;
	}
	
	public void setCountryISO2(String countryISO2){
		this.countryISO2 = countryISO2;
	}	
}
