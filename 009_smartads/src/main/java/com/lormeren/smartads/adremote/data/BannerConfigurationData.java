/*
 * Parses a banner configuration from JSON into a version number, a list of ParameterData, a list
 * of BannerData and an environment name. The string constructor unwraps an outer object that holds
 * "environment" and "s3MobileBannerConfiguration", then passes the inner object to initialize. The
 * JSONObject constructor expects that inner object directly. Each element of the parameters and
 * banners arrays becomes its own object through that type's JSONObject constructor, in array
 * order.
 */
package com.lormeren.smartads.adremote.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerConfigurationData {
	
	private float configurationVersion;
	private List<BannerData> banners;
	private List<ParameterData> parameters;
	private String environment;
	
	/**
	 * An empty outer object "{}" skips initialize, so environment, banners and parameters stay
	 * null and the version stays 0. A malformed string or a missing key throws JSONException.
	 */
	public BannerConfigurationData(String json) throws JSONException{
		JSONObject dictionary;
		
		dictionary = new JSONObject(json);
		
		if(dictionary.length() > 0){			
			this.environment = dictionary.getString("environment");			
			dictionary = dictionary.getJSONObject("s3MobileBannerConfiguration");			
			initialize(dictionary);
		}
	}
	
	public BannerConfigurationData(JSONObject dictionary) throws JSONException{						
		initialize(dictionary);
	}
	
	/**
	 * Both lists are created before the emptiness check, so a null or empty dictionary still
	 * yields empty, non-null lists. A non-empty one must hold configurationVersion, parameters and
	 * banners, or JSONException is thrown.
	 */
	private void initialize(JSONObject dictionary) throws JSONException{
		this.parameters = new ArrayList<ParameterData>();
		this.banners = new ArrayList<BannerData>();
		
    	JSONObject parametersDictionary;
    	JSONArray parameters;
    	JSONObject bannersDictionary;
    	JSONArray banners;
    	
		if(dictionary != null && dictionary.length() > 0){
			this.configurationVersion = (float) dictionary.getDouble("configurationVersion");
			
			parameters = dictionary.getJSONArray("parameters");
			
			for(int i=0; i<parameters.length(); i++){
				parametersDictionary = parameters.getJSONObject(i);
				this.parameters.add(new ParameterData(parametersDictionary));
			}
			
			banners = dictionary.getJSONArray("banners");
			
			for(int i=0; i<banners.length(); i++){
				bannersDictionary = banners.getJSONObject(i);
				this.banners.add(new BannerData(bannersDictionary));
			}
		}
	}
	
	public float getConfigurationVersion(){
		return configurationVersion;
	}
	
	public void setConfigurationVersion(int configurationVersion){
		this.configurationVersion = configurationVersion;
	}
	
	public List<BannerData> getBanners(){
		return banners;
	}
	
	public void setBanners(List<BannerData> banners){
		this.banners = banners;
	}
	
	public List<ParameterData> getParameters(){
		return parameters;
	}
	
	public void setParameters(List<ParameterData> parameters){
		this.parameters = parameters;
	}
	
	public String getEnvironment(){
		return environment;
	}
	
	public void setEnvironment(String environment){
		this.environment = environment;
	}
}
