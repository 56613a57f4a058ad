package com.lormeren.analyticsbroker;

/**
 * Represents application-wide events to be triggered in the analytics tracking service.
 * This interface can be used by tracking service implementations to start and stop their
 * own special features.
 */
public interface ApplicationEventListener {

    /**
     * Called when the game goes to background.
     */
    void onApplicationDidEnterBackground();

    /**
     * Called when the game becomes active.
     */
    void onApplicationDidBecomeActive();

}
