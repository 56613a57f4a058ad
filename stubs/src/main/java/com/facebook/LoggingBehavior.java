// Stand-in for the Facebook SDK logging behaviours (com.facebook.LoggingBehavior).
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
