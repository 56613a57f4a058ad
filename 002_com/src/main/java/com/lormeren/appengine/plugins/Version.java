package com.lormeren.appengine.plugins;

/**
 * A plug-in's version, as the text it was given (e.g. "9.2.0").
 */
public class Version {

    private final String version;

    public Version(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
