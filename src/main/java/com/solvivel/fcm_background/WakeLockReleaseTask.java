package com.solvivel.fcm_background;

import android.os.PowerManager;
import android.util.Log;

import java.util.TimerTask;

/**
 * Runs on the Timer's own thread, and only releases the wake lock.
 */
class WakeLockReleaseTask extends TimerTask {
	final FcmService service;
	final PowerManager.WakeLock wakeLock;

	WakeLockReleaseTask(FcmService service, PowerManager.WakeLock wakeLock) {
		this.service = service;
		this.wakeLock = wakeLock;
	}

	@Override
	public void run() {
		Log.i("domotica2 FcmService", "ProcessMessage() after delay to cope with turning screen on");
		// Runs at 7500 ms, while the lock taken for 8000 ms is still held.
		wakeLock.release();
	}
}
