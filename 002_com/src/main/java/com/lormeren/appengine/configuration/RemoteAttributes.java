/*
 * Holds the key/value attributes served by the server and exposes them through typed getters. The
 * constructor registers for the loader's success and failure events and starts
 * RemoteAttributesLoader at once, or, in a Unity app, only after
 * AppEngineInternalEvent_UnityAppReady arrives. Success takes the loader's map and saves it, while
 * failure falls back to the saved file, then the default file, then an empty map. Either way,
 * onAttributesAvailable drops the load observers, posts AppEngineEvent_RemoteAttributesAvailable
 * and sets the static flag. Only from then on do the getters return values instead of null.
 */
package com.lormeren.appengine.configuration;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.utils.FileManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Key/value attributes loaded from the server, falling back to the saved
 * copy or the default file when the remote load fails.
 */
public class RemoteAttributes implements IEventObserver {

    /**
     * Set to true once AppEngineEvent_RemoteAttributesAvailable has been posted.
     */
    static boolean isRemoteAttributesLoaded = false;

    private boolean configurationAvailable;
    private RemoteAttributesLoader loader;
    /**
     * Null until the first load result; after either result it is never null.
     */
    private Map<String, String> keyValuePairs;
    private Logger logger = Logger.getLogger("AppEngine", getClass().getName());

    public RemoteAttributes() {
        configurationAvailable = false;
        loader = new RemoteAttributesLoader();
        keyValuePairs = null;
        EventDispatcher.getInstance().addObserver("RemoteAttributesEvent_LoadSuccess", this);
        EventDispatcher.getInstance().addObserver("RemoteAttributesEvent_LoadFailure", this);
        if (ApplicationInfo.getInstance().isUnityApp()) {
            // On Unity the load waits for the app ready event
            EventDispatcher.getInstance().addObserver("AppEngineInternalEvent_UnityAppReady", this);
        } else {
            loader.load();
        }
    }

    private void onLoadSuccess() {
        // The loader's map is used as is, with keys exactly as the server sent them.
        keyValuePairs = loader.getKeyValuePairs();
        logger.debug("[CONFIG] App attributes file loaded from remote successfully");

        // After load: saves the local copy of the configuration file in the device
        FileManager.saveAppAttributesFile(keyValuePairs);

        onAttributesAvailable();
    }

    private void onLoadFailure() {
        logger.debug("[CONFIG] Failed to load remote app attributes file; using LAST valid configuration SAVED");

        keyValuePairs = FileManager.readAppAttributesFile();
        // Fallback order is saved copy, then default file, then an empty map, so callers after the
        // availability event always find a map.
        if (keyValuePairs == null) {
            logger.debug("[CONFIG] Previously used app attributes file not found, reading DEFAULT configuration file");
            keyValuePairs = FileManager.readDefaultAppAttributesFile();

            // If default file doesn't exist we use an empty
            if (keyValuePairs == null) {
                logger.debug("[CONFIG] Default app attributes file doesn't exists. No attribute will be available to the application.");
                keyValuePairs = new HashMap<String, String>();
            }
        }

        onAttributesAvailable();
    }

    private void onAttributesAvailable() {
        logger.verbose("[CONFIG] Application attributes: " + this.toString());

        // Ensures that the listeners will be cleaned up
        EventDispatcher.getInstance().removeObserver("RemoteAttributesEvent_LoadSuccess", this);
        // Both load observers are removed whichever result arrived, so a second result event is
        // ignored by this instance.
        EventDispatcher.getInstance().removeObserver("RemoteAttributesEvent_LoadFailure", this);

        // Notify external or internal components that attributes are loaded and available to use
        EventDispatcher.getInstance().postEvent("AppEngineEvent_RemoteAttributesAvailable", this);

        // Set after the event is posted; being static, it is shared by every instance and read by
        // checkRemoteAttributesLoaded.
        isRemoteAttributesLoaded = true;
    }

    public String getStringValue(String key) {
        // Before any result the map is null; every getter logs and returns null in that case, the
        // same value as for a missing key.
        if (keyValuePairs == null) {
            logger.error("Trying to obtain a value before the attributes finished loading!" +
                    " The application must listen to the event AppEngineEvent.RemoteAttributesAvailable" +
                    " before trying to obtain a value.");
            return null;
        }

        // Keys are upper-cased before lookup, so a stored key matches only if it is upper case; a
        // null key throws NullPointerException here.
        return keyValuePairs.get(key.toUpperCase(Locale.ROOT));
    }

    public Integer getIntValue(String key) {
        if (keyValuePairs == null) {
            logger.error("Trying to obtain a value before the attributes finished loading!" +
                    " The application must listen to the event AppEngineEvent.RemoteAttributesAvailable" +
                    " before trying to obtain a value.");
            return null;
        }

        String value = keyValuePairs.get(key.toUpperCase(Locale.ROOT));
        try {
            // A missing key gives parseInt a null, which throws into the catch, so both missing
            // and non-numeric values return null; "42" gives 42, "4.2" gives null.
            return Integer.parseInt(value);
        } catch (Exception e) {
            logger.verbose("Property '" + key + "' is not an integer - raw value: '" + value + "'");
            return null;
        }
    }

    public Long getLongValue(String key) {
        if (keyValuePairs == null) {
            logger.error("Trying to obtain a value before the attributes finished loading!" +
                    " The application must listen to the event AppEngineEvent.RemoteAttributesAvailable" +
                    " before trying to obtain a value.");
            return null;
        }

        String value = keyValuePairs.get(key.toUpperCase(Locale.ROOT));
        try {
            // Same pattern as getIntValue; "9000000000" parses here but returns null from
            // getIntValue.
            return Long.parseLong(value);
        } catch (Exception e) {
            logger.verbose("Property '" + key + "' is not a long - raw value: '" + value + "'");
            return null;
        }
    }

    public Float getFloatValue(String key) {
        if (keyValuePairs == null) {
            logger.error("Trying to obtain a value before the attributes finished loading!" +
                    " The application must listen to the event AppEngineEvent.RemoteAttributesAvailable" +
                    " before trying to obtain a value.");
            return null;
        }

        String value = keyValuePairs.get(key.toUpperCase(Locale.ROOT));
        try {
            // Float.parseFloat(null) throws NullPointerException rather than
            // NumberFormatException; catching Exception covers both.
            return Float.parseFloat(value);
        } catch (Exception e) {
            logger.verbose("Property '" + key + "' is not a float - raw value: '" + value + "'");
            return null;
        }
    }

    public Double getDoubleValue(String key) {
        if (keyValuePairs == null) {
            logger.error("Trying to obtain a value before the attributes finished loading!" +
                    " The application must listen to the event AppEngineEvent.RemoteAttributesAvailable" +
                    " before trying to obtain a value.");
            return null;
        }

        String value = keyValuePairs.get(key.toUpperCase(Locale.ROOT));
        try {
            // As with floats, both a missing key and text such as "abc" return null.
            return Double.parseDouble(value);
        } catch (Exception e) {
            logger.verbose("Property '" + key + "' is not a double - raw value: '" + value + "'");
            return null;
        }
    }

    public Boolean getBooleanValue(String key) {
        if (keyValuePairs == null) {
            logger.error("Trying to obtain a value before the attributes finished loading!" +
                    " The application must listen to the event AppEngineEvent.RemoteAttributesAvailable" +
                    " before trying to obtain a value.");
            return null;
        }

        String value = keyValuePairs.get(key.toUpperCase(Locale.ROOT));

        if (value == null) {
            return null;
        }

        // Case-insensitive: "1", "YES" and "True" give true; any other present value, such as "0",
        // "no" or "on", gives false, and only a missing key gives null.
        if ("1".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)) {
            return true;
        }
        return false;
    }

    @Override
    public void notifyEvent(Event event) {
        // Dispatches on the event type string; any other type is ignored.
        if ("RemoteAttributesEvent_LoadSuccess".equals(event.getType())) {
            this.onLoadSuccess();
            return;
        }

        if ("RemoteAttributesEvent_LoadFailure".equals(event.getType())) {
            this.onLoadFailure();
            return;
        }

        if ("AppEngineInternalEvent_UnityAppReady".equals(event.getType())) {
            // The observer is removed before loading, so a repeated Unity ready event starts no
            // second request.
            EventDispatcher.getInstance().removeObserver("AppEngineInternalEvent_UnityAppReady", this);
            loader.load();
            return;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.getClass().getCanonicalName());
        builder.append("@");
        builder.append(this.hashCode());
        // Before loading, the output is just the class name, "@", the hash code and empty braces.
        if (keyValuePairs == null) {
            builder.append(" {");
        } else {
            builder.append("\n{");
            for(String key : keyValuePairs.keySet()) {
                builder.append("\tkey: ");
                builder.append(key);
                builder.append(" => ");
                builder.append(keyValuePairs.get(key));
                builder.append("\n");
            }
        }
        builder.append("}");
        return builder.toString();
    }


    public void checkRemoteAttributesLoaded() {
        // When already loaded, reposts the availability event with this instance as sender instead
        // of loading again; otherwise starts a fresh request.
        if (isRemoteAttributesLoaded) {
            EventDispatcher.getInstance().postEvent("AppEngineEvent_RemoteAttributesAvailable", this);
        } else {
            loader.load();
        }
    }
}
