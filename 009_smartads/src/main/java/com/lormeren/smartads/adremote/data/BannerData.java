package com.lormeren.smartads.adremote.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lormeren.smartads.adremote.data.Types.BannerType;
import com.lormeren.smartads.adremote.data.Types.TagsGroupType;

/**
 * One ad slot of the configuration: its type, its tags group (which standard banner it is), whether
 * it is active, and its tag rows, one per country. Types are sent without their prefix, as in
 * TagData: "STANDARD" for BANNER_TYPE_STANDARD, "INGAME_SP" for TAGS_GROUP_TYPE_INGAME_SP.
 */
public class BannerData {

	private BannerType bannerType;
	private TagsGroupType tagsGroupType;
	private boolean active;
	private List<TagData> tags;

	public BannerData(JSONObject dictionary) throws JSONException{
		this.tags = new ArrayList<TagData>();

		this.bannerType = BannerType.valueOf("BANNER_TYPE_" + dictionary.getString("bannerType"));
		this.tagsGroupType = TagsGroupType.valueOf("TAGS_GROUP_TYPE_" + dictionary.optString("tagsGroupType", "TAG"));
		this.active = dictionary.getBoolean("active");

		JSONArray list = dictionary.getJSONArray("tags");

		for(int i=0; i<list.length(); i++){
			this.tags.add(new TagData(list.getJSONObject(i)));
		}
	}

	public BannerType getBannerType(){
		return bannerType;
	}

	public TagsGroupType getTagsGroupType(){
		return tagsGroupType;
	}

	public boolean isActive(){
		return active;
	}

	public List<TagData> getTags(){
		return tags;
	}
}
