/*
 * Builds a PluginConfiguration from one entry of the configuration's "plugins" array:
 * {"identifier": "...", "triggers": ["name", ...], "config": {"key": value, ...}}. Every config
 * value becomes text (objects and arrays as their JSON text).
 */
package com.lormeren.appengine.configuration.builders;

import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.triggers.Trigger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginConfigurationBuilder {

    public static PluginConfiguration fromJSON(JSONObject json) throws JSONException {
        PluginConfiguration configuration = new PluginConfiguration(json.getString("identifier"));

        JSONArray triggers = json.optJSONArray("triggers");
        if (triggers != null) {
            for (int i = 0; i < triggers.length(); i++) {
                configuration.getTriggers().add(new Trigger(triggers.getString(i)));
            }
        }

        JSONObject config = json.optJSONObject("config");
        if (config != null) {
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                configuration.getAttributes().put(key, config.get(key).toString());
            }
        }
        return configuration;
    }
}
