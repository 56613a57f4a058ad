/*
 * Times one load: onLoadStarted marks the start; onLoadSuccess or onLoadError sets the status and
 * the seconds the load took.
 */
package com.lormeren.appengine.http;

public class LoadMetrics {

    private long startTimeInMillis;
    private double loadTimeInSec;
    private LoadStatus status;

    public void onLoadStarted() {
        startTimeInMillis = System.currentTimeMillis();
        loadTimeInSec = 0;
        status = null;
    }

    public void onLoadSuccess() {
        onLoadEnded(LoadStatus.SUCCESS);
    }

    public void onLoadError(LoadStatus status) {
        onLoadEnded(status);
    }

    private void onLoadEnded(LoadStatus status) {
        this.status = status;
        loadTimeInSec = (System.currentTimeMillis() - startTimeInMillis) / 1000.0;
    }

    public double getLoadTimeInSec() {
        return loadTimeInSec;
    }

    public LoadStatus getStatus() {
        return status;
    }
}
