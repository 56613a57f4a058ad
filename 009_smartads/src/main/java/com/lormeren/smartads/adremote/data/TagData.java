/*
 * Parses one tag rule from JSON: country, display probability, a criteria type with its numeric
 * value, a banner size, blocking probability and time, and a list of TagValueData. Enum fields are
 * found by putting the enum's constant prefix before the JSON string. A JSON null for the size or
 * blocking fields falls back to a default.
 */
package com.lormeren.smartads.adremote.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lormeren.smartads.adremote.data.Types.BannerSizeType;
import com.lormeren.smartads.adremote.data.Types.TagCriteriaType;

public class TagData {

	private String countryISO2;
    private int displayProbability;
    private long blockingTime;
    private int blockingProbability;
    private BannerSizeType bannerSize;
    private List<TagValueData> tagValueList;
    private long criteriaValue;
	private TagCriteriaType criteriaType;
	
	/**
	 * A null or empty dictionary leaves every field at its Java default (countryISO2, bannerSize
	 * and criteriaType null, numbers 0), with an empty tagValueList.
	 */
	public TagData(JSONObject dictionary) throws JSONException{
		this.tagValueList = new ArrayList<TagValueData>();

		JSONObject tagValuesDictionary;
		JSONArray list;
		String value;
	    
	    if(dictionary != null && dictionary.length() > 0){
	    	setCountryISO2(dictionary.getString("countryISO2"));
	    	// Fractional values are truncated, not rounded: 37.9 becomes 37 and -2.5 becomes -2.
	    	setDisplayProbability(Double.valueOf(dictionary.getDouble("displayProbability")).intValue());
	    	setCriteriaValue(Double.valueOf(dictionary.getDouble("criteriaValue")).longValue());
	    	
	    	// For example, "TIME_IN_SECONDS" maps to TAG_CRITERIA_TYPE_TIME_IN_SECONDS. An unknown
	    	// name throws IllegalArgumentException from valueOf, not JSONException.
	    	value = "TAG_CRITERIA_TYPE_" + dictionary.getString("criteriaType");
	    	setCriteriaType(TagCriteriaType.valueOf(value));
	    	
	    	value = dictionary.getString("bannerSize");
	    	
	    	// org.json's getString renders a JSON null as the text "null", so both a null value
	    	// and the string "null" select BANNER_SIZE_TYPE_NONE. "SIZE_300_x_250" selects
	    	// BANNER_SIZE_TYPE_SIZE_300_x_250.
	    	if(!value.equals("null")){
	    		value = "BANNER_SIZE_TYPE_" + dictionary.getString("bannerSize");	    		
	    		setBannerSize(BannerSizeType.valueOf(value));
	    	}else{
	    		setBannerSize(BannerSizeType.BANNER_SIZE_TYPE_NONE);
	    	}
	    	
	    	list = dictionary.getJSONArray("tagValueList");
	    	
	    	for(int i=0; i<list.length(); i++){
				tagValuesDictionary = list.getJSONObject(i);
				this.tagValueList.add(new TagValueData(tagValuesDictionary));
			}
	    	
	    	// The value is read as a string so that JSON null can be detected. A number comes back
	    	// as text, e.g. 25.0 as "25.0", which Double.valueOf parses and intValue truncates to
	    	// 25. The key itself must be present.
	    	value = dictionary.getString("blockingProbability");
	    	
	    	if(value.equals("null")){
	    		setBlockingProbability(0);
	    	}else{
	    		setBlockingProbability(Double.valueOf(value).intValue());
	    	}
	    	
	    	value = dictionary.getString("blockingTime");
	    	
	    	if(value.equals("null")){
	    		setBlockingTime(0L);
	    	}else{
	    		setBlockingTime(Double.valueOf(value).longValue());
	    	}
	    }
	}
	
	public int getDisplayProbability(){
		return displayProbability;
	}
	
	public void setDisplayProbability(int displayProbability){
		this.displayProbability = displayProbability;
	}
	
	public long getBlockingTime(){
		return blockingTime;
	}
	
	public void setBlockingTime(long blockingTime ){
		this.blockingTime = blockingTime;
	}
	
	public int getBlockingProbability(){
		return blockingProbability;
	}
	
	public void setBlockingProbability(int blockingProbability){
		this.blockingProbability = blockingProbability;
	}
	
	public BannerSizeType getBannerSize(){
		return bannerSize;
	}
	
	public void setBannerSize(BannerSizeType bannerSize){
		this.bannerSize = bannerSize;
	}
	
	public List<TagValueData> getTagValueList(){
		return tagValueList;
	}
	
	public void setTagValueList(List<TagValueData> tagValueList){
		this.tagValueList = tagValueList;
	}
	
	public long getCriteriaValue(){
		return criteriaValue;
	}
	
	public void setCriteriaValue(long criteriaValue){
		this.criteriaValue = criteriaValue;
	}
	
	public String getCountryISO2(){
		return countryISO2;
	}
	
	public void setCountryISO2(String countryISO2){
		this.countryISO2 = countryISO2;
	}
	
	public TagCriteriaType getCriteriaType(){
		return criteriaType;
	}
	
	public void setCriteriaType(TagCriteriaType criteriaType){
		this.criteriaType = criteriaType;
	}
}
