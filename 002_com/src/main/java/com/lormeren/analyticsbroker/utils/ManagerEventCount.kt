/*
 * Counts how many times each event name was tracked, in the broker preferences, and holds the
 * event_counter flag that setup reads from the plugin configuration (null until then).
 */
package com.lormeren.analyticsbroker.utils

import com.lormeren.appengine.AppEngine

internal object ManagerEventCount {
    private var eventCount: Boolean? = null

    fun getEventCount(): Boolean? = eventCount

    fun setEventCount(value: Boolean) {
        eventCount = value
    }

    /**
     * Counts this occurrence of the event and returns the new count, so the first one gives 1.
     */
    fun getValueEventCountName(eventName: String): Any {
        return incrementEventCounterForTrigger(eventName)
    }

    fun incrementEventCounterForTrigger(eventName: String): Int {
        val handler = SharedPreferenceHandler.newInstance(AppEngine.instance().applicationContext)
        val key = Constants.EVENT_COUNTER + "_" + eventName
        val count = handler.getInt(key) + 1
        handler.saveInt(key, count)
        return count
    }
}
