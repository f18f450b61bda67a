package com.fennolor.base;

/**
 * Worker thread whose run loop checks the stop and pause flags.
 */
public class BaseThread extends Thread {
	protected volatile boolean stop = false;
	protected volatile boolean pause = false;

	/** The loop ends at its next check */
	public void Stop() {
		stop = true;
	}

	/** The loop waits on this thread's monitor at its next check */
	public void Pause() {
		pause = true;
	}

	/** Wakes the paused loop */
	public void Continue() {
		pause = false;
		synchronized (this) {
			this.notifyAll();
		}
	}
}
