/*
 * Holds a list that starts empty. The getter hands back the held list itself, so adding to it
 * changes what is registered, and the setter replaces the list whole.
 */
package com.lormeren.appengine.plugins;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-ins an application hands to AppEngine.setupWithPlugins.
 */
public class RegisteredPlugins {

    private List<IPlugin> registeredPlugins = new ArrayList<>();

    public List<IPlugin> getRegisteredPlugins() {
        return registeredPlugins;
    }

    public void setRegisteredPlugins(List<IPlugin> registeredPlugins) {
        this.registeredPlugins = registeredPlugins;
    }
}
