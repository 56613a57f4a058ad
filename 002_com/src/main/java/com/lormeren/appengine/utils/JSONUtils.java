/*
 * Converts org.json values into Java maps and lists, with a Gson fallback when a string is not a
 * JSON array, and prints a string map as indented JSON. jsonObjectToMap and jsonArrayToList call
 * each other to walk nested structures of any depth, while fromJsonToMap and convertJsonArrayToMap
 * build flatter string-valued maps.
 */
package com.lormeren.appengine.utils;

import com.lormeren.appengine.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * Only top-level keys are read and every value goes through getString. A null input gives
     * null, while a value that getString rejects throws JSONException to the caller.
     */
    public static Map<String, String> fromJsonToMap(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();

        for (Iterator iter = json.keys(); iter.hasNext(); ) {
            String key = (String) iter.next();
            map.put(key, json.getString(key));
        }

        return map;
    }

    /**
     * Merges every object in the array into one map, so later keys overwrite earlier ones; array
     * values recurse into nested maps and all other values are stored as strings. Example:
     * [{"a":"1"},{"a":"2","b":[{"c":"3"}]}] gives {a=2, b={c=3}}.
     */
    public static Map<String, Object> convertJsonArrayToMap(String jsonArrayStr) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                for (Iterator keyIter = jObject.keys(); keyIter.hasNext(); ) {
                    String key = (String) keyIter.next();
                    JSONArray arr = jObject.optJSONArray(key);
                    if (arr != null) {
                        Map<String, Object> nest = convertJsonArrayToMap(arr.toString());
                        map.put(key, nest);
                    } else {
                        String value = jObject.getString(key);
                        map.put(key, value);
                    }
                }
            }

        } catch (org.json.JSONException e) {
            Logger logger = Logger.getLogger("AppEngine", JSONUtils.class.getName());
            logger.error(e, "convertJsonArrayToMap failed, trying Gson - %s", e.getMessage());
            try {
                Gson gson = new Gson();
                // Gson builds its own types here, so values may be doubles, lists or nested maps
                // rather than strings.
                map = gson.fromJson(jsonArrayStr, HashMap.class);
                logger.verbose("convertJsonArrayToMap success using Gson - %s", String.valueOf(map));
            } catch (JsonSyntaxException e2) {
                logger.error(e2, "convertJsonArrayToMap failed using Gson - %s", e2.getMessage());
            }

        }
        return map;
    }

    /**
     * Returns null for null or JSONObject.NULL input. Nested objects become maps and arrays become
     * lists, but a JSONObject.NULL value inside stays as that sentinel because it is neither type.
     */
    public static Map<String, Object> jsonObjectToMap(JSONObject json) throws JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        Map<String, Object> retMap = new HashMap<String, Object>();

        for (Iterator keys = json.keys(); keys.hasNext(); ) {
            String key = (String) keys.next();
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }
            retMap.put(key, value);
        }
        return retMap;
    }

    /**
     * Keeps element order and converts nested arrays and objects the same way as jsonObjectToMap.
     */
    public static List<Object> jsonArrayToList(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<Object> retArray = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }
            retArray.add(value);
        }
        return retArray;
    }

    /**
     * Formats the map with 3-space indentation; name appears only in the fallback text when
     * JSONException is thrown.
     */
    public static String asJsonString(String name, Map<String, String> map) {
        try {
            JSONObject json = new JSONObject(map);
            return json.toString(3);
        } catch (JSONException e) {
            return String.format("<--- Could not parse '%s' to a json string: %s --->", name, map.toString());
        }
    }
}
