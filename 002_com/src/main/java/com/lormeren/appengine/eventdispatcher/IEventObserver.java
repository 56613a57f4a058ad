/*
 * Receives, on the posting thread, each Event the observer registered for.
 */
package com.lormeren.appengine.eventdispatcher;

import com.lormeren.appengine.eventdispatcher.events.Event;

public interface IEventObserver {
    void notifyEvent(Event event);
}
