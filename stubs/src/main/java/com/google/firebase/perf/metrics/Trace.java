// Stand-in for a Firebase Performance custom trace (com.google.firebase.perf.metrics.Trace): it
// keeps its name, attributes and start and stop times.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * putAttribute stores any name and value, unlike Firebase, which caps the attribute count and
 * lengths.
 */
public class Trace {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startTime;
    private long stopTime;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        stopTime = SystemClock.elapsedRealtime();
    }

    public boolean isStopped() {
        return stopTime != 0;
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
