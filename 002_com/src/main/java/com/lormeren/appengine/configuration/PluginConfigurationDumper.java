/*
 * Formats a PluginConfiguration as indented text holding its class name, toString, identifier and
 * the names of its triggers.
 */
package com.lormeren.appengine.configuration;

import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.triggers.Trigger;

public class PluginConfigurationDumper
{
    public static String dump(PluginConfiguration pluginConfig)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s: %s> {\n", pluginConfig.getClass().getSimpleName(), pluginConfig.toString()));
        sb.append(String.format("\tidentifier: %s, \n", pluginConfig.getIdentifier()));
        sb.append("\ttriggers: [\n");
        // Each trigger name is quoted and appended with no line break between entries.
        for (Trigger t : pluginConfig.getTriggers())
        {
            sb.append(String.format("\t\t\"%s,\"", t.getName()));
        }
        sb.append("\t]\n");
        sb.append("}\n");
        return sb.toString();
    }
}
