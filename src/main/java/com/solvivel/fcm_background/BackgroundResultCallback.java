package com.solvivel.fcm_background;

import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.CountDownLatch;

/**
 * Every reply type counts the latch down exactly once, which frees the thread waiting in
 * processMessage. Error and notImplemented replies are only logged, not retried.
 */
final class BackgroundResultCallback implements MethodChannel.Result {
	final CountDownLatch latch;

	BackgroundResultCallback(CountDownLatch latch) {
		this.latch = latch;
	}

	@Override
	public void error(String errorCode, String errorMessage, Object errorDetails) {
		Log.e("domotica2 FcmService", "executeInBackground => error()");
		latch.countDown();
	}

	@Override
	public void notImplemented() {
		Log.e("domotica2 FcmService", "executeInBackground => notImplemented()");
		latch.countDown();
	}

	@Override
	public void success(Object o) {
		Log.i("domotica2 FcmService", "executeInBackground => success()");

		latch.countDown();
	}
}
