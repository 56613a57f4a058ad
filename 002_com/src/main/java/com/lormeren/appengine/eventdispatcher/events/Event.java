/*
 * One posted event: its type, the object that posted it and its attributes (never null: an event
 * posted without attributes carries an empty map).
 */
package com.lormeren.appengine.eventdispatcher.events;

import java.util.Map;

public class Event {

    private final String type;
    private final Object sender;
    private final Map<String, Object> attributes;

    public Event(String type, Object sender, Map<String, Object> attributes) {
        this.type = type;
        this.sender = sender;
        this.attributes = attributes;
    }

    public String getType() {
        return type;
    }

    public Object getSender() {
        return sender;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
