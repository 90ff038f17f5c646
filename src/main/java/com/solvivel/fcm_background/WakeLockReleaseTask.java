package com.solvivel.fcm_background;

import android.os.PowerManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs on the Timer's own thread, releases the wake lock and then cancels the Timer, which ends
 * that thread.
 */
class WakeLockReleaseTask extends TimerTask {
	final FcmService service;
	final PowerManager.WakeLock wakeLock;
	final Timer timer;

	WakeLockReleaseTask(FcmService service, PowerManager.WakeLock wakeLock, Timer timer) {
		this.service = service;
		this.wakeLock = wakeLock;
		this.timer = timer;
	}

	@Override
	public void run() {
		Log.i("domotica2 FcmService", "ProcessMessage() after delay to cope with turning screen on");
		// Runs at 7500 ms, while the lock taken for 8000 ms is still held.
		wakeLock.release();
		timer.cancel();
	}
}
