/*
 * Wraps java.util.Timer so that a one-shot task can be paused with cancel and resumed with
 * scheduleRemaining for whatever delay was left.
 */
package com.lormeren.smartads.helper;

import java.util.Timer;
import java.util.TimerTask;

public class ConsciousTimer {
	
	private long startTime = 0;
	private long timeDelay;
	private long remaining = -1;
	private Timer timer;
	
	public ConsciousTimer(){
		timer = null;
	}
	
	public void schedule(TimerTask task, long delay){
		startTime = System.currentTimeMillis();
		timeDelay = delay;
		
		if(timer != null){
			timer.cancel();
		}
		
		timer = new Timer();
		timer.schedule(task, delay);
	}
	
	/**
	 * Setting -1 makes updateRemaining recompute before the timer is dropped. A task scheduled for
	 * 5000 ms at time 1000 and cancelled at 3000 leaves 3000, which stays frozen until the next
	 * schedule.
	 */
	public void cancel(){
		remaining = -1;
		
		updateRemaining();
		
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * The delay is clamped at 0 because Timer rejects negative delays. The task must be a new
	 * TimerTask, since Timer rejects one that was already scheduled.
	 */
	public void scheduleRemaining(TimerTask task){
		if(remaining < 0){
			remaining = 0;
		}
		
		schedule(task, remaining);
	}
	
	private void updateRemaining(){
		if(remaining == -1 || timer != null){
			remaining = startTime + timeDelay - System.currentTimeMillis();
		}
		
		SmartAdsInformationHelper.instance().log(String.format("(%s) ConsciousTimer remaining: %d", getClass().getName(), remaining));
	}
	
	public long getStartTime(){
		return startTime;
	}
	
	public long getRemaining(){
		updateRemaining();
		return remaining;
	}
	
	
}
