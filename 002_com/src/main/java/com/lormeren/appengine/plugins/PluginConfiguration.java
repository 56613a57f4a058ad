/*
 * One plug-in's part of the app configuration: its identifier, the triggers it is configured to
 * receive and its attributes. Attribute values are text; a JSON object or array in the
 * configuration is kept as its JSON text.
 */
package com.lormeren.appengine.plugins;

import com.lormeren.appengine.triggers.Trigger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginConfiguration {

    private final String identifier;
    private final List<Trigger> triggers = new ArrayList<>();
    private final Map<String, String> attributes = new HashMap<>();

    public PluginConfiguration(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<Trigger> getTriggers() {
        return triggers;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
