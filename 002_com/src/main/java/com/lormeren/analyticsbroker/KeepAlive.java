/*
 * Runs a repeating countdown that calls a KeepAliveListener with a UTC timestamp each time the
 * interval elapses without being restarted. Trackers call reset after each event they send, pause
 * when the app goes to background and resume when it becomes active, so a timeout comes only after
 * a full quiet interval.
 */
package com.lormeren.analyticsbroker;

import com.lormeren.appengine.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class KeepAlive {

    private Logger logger = Logger.getLogger("analyticsbroker", getClass().getName());

    private StateConsciousTimer timer;
    private KeepAliveListener listener;
    private int intervalInMinutes;
    private String tracker;

    public KeepAlive(final KeepAliveListener listener, int intervalInMinutes, String tracker) {
        this.listener = listener;
        // Zero or negative intervals fall back to 25 minutes; for 25 the timer is built with 25 *
        // 60 * 1000 = 1,500,000 ms.
        this.intervalInMinutes = (intervalInMinutes > 0)? intervalInMinutes : 25;
        this.timer = new StateConsciousTimer(this.intervalInMinutes * 60 * 1000);
        this.tracker = tracker;
        this.timer.setListener(new StateConsciousTimer.ConsciousTimerListener() {
            @Override
            public void onTimerFinished() {
                // The timer is reset and resumed before the listener is told, so timeouts keep
                // repeating every interval until paused.
                timer.reset();
                timer.resume();
                listener.onKeepAliveTimeout(getTimestampString());
            }
        });
    }

    public int getIntervalInMinutes() {
        return intervalInMinutes;
    }

    public synchronized void reset() {
        logger.verbose("%s - Resetting KeepAlive and starting: %d minutes", tracker, intervalInMinutes);
        timer.reset();
        timer.resume();
    }

    public synchronized void resume() {
        logger.verbose("%s - Resuming KeepAlive. Remaining: %s", tracker, getFormattedDate(timer.getRemainingToFinish()));
        timer.resume();
    }

    public synchronized void pause() {
        logger.verbose("%s - Pausing KeepAlive. Remaining: %s", tracker, getFormattedDate(timer.getRemainingToFinish()));
        timer.pause();
    }

    /**
     * The pattern gives the date, a dot, then 24-hour time, always in UTC whatever the device
     * zone.
     */
    private String getTimestampString() {
        Date date = new Date();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd.HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }

    /**
     * Splits milliseconds into whole minutes and seconds for logs, e.g. 125,000 ms gives 2 and 5,
     * printed as "02m05s".
     */
    private String getFormattedDate(Long milliseconds) {
        return String.format("%02dm%02ds", milliseconds / 60000,
                (milliseconds % 60000) / 1000);
    }

    public interface KeepAliveListener {
        void onKeepAliveTimeout(String timestamp);
    }

}
