/*
 * Process-wide event bus. Observers register per event type; postEvent delivers the event at once,
 * on the posting thread, to the observers registered for its type when it was posted, so an
 * observer may remove itself (or others) while it is being notified. The attributes map is handed
 * over as it is, not copied. An observer registered for ALL_EVENTS hears every event, before the
 * observers of its type.
 */
package com.lormeren.appengine.eventdispatcher;

import com.lormeren.appengine.eventdispatcher.events.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher {

    public static final String ALL_EVENTS = "*";

    private static EventDispatcher instance;

    private final Map<String, List<IEventObserver>> observers = new HashMap<>();

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public synchronized void addObserver(String eventType, IEventObserver observer) {
        List<IEventObserver> list = observers.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(eventType, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(String eventType, IEventObserver observer) {
        List<IEventObserver> list = observers.get(eventType);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void postEvent(String eventType, Object sender) {
        postEvent(eventType, sender, null);
    }

    @SuppressWarnings("unchecked")
    public void postEvent(String eventType, Object sender, Map<String, ?> attributes) {
        List<IEventObserver> receivers;
        synchronized (this) {
            List<IEventObserver> all = observers.get(ALL_EVENTS);
            receivers = all == null ? new ArrayList<IEventObserver>() : new ArrayList<>(all);
            List<IEventObserver> list = observers.get(eventType);
            if (list != null) {
                receivers.addAll(list);
            }
        }
        Map<String, Object> eventAttributes = attributes == null ? new HashMap<String, Object>() : (Map<String, Object>) attributes;
        Event event = new Event(eventType, sender, eventAttributes);
        for (IEventObserver observer : receivers) {
            observer.notifyEvent(event);
        }
    }
}
