package com.solvivel.fcm_background;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterCallbackInformation;
import io.flutter.view.FlutterMain;
import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterRunArguments;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * All state is static and shared between service instances and FcmPlugin, so at most one
 * background isolate is tracked per process.
 */
public class FcmService extends FirebaseMessagingService {
	// Channel used to call "onMessage" in the background isolate
	private static MethodChannel backgroundChannel;

	// Flutter view that runs the background isolate
	private static FlutterNativeView backgroundView;

	// Registers other plugins in the background isolate
	private static PluginRegistry.PluginRegistrantCallback pluginRegistrant = null;

	// true once the background isolate has reported that it is ready
	private static AtomicBoolean isolateRunning = new AtomicBoolean(false);

	// Messages received before the background isolate is ready are queued here
	private static final List<String> pendingMessages = Collections.synchronizedList(new LinkedList<String>());

	public static boolean isNullOrEmpty(String s) {
		return (s == null || s.isEmpty());
	}

	// Called once the background isolate is ready; delivers the queued messages
	public static void onBackgroundIsolateStarted() {
		Log.i("domotica2 FcmService", "Flutter background isolate started!");
		// the isolate is ready to receive events through its method channel
		isolateRunning.set(true);

		// deliver messages queued while the isolate was starting
		synchronized (pendingMessages) {
			for (String m : pendingMessages) {
				// Queued messages are sent without a latch, so nothing waits for their replies.
				executeInBackground(m, null);
			}

			pendingMessages.clear();
		}
	}

	// Sets the channel used to reach the background isolate
	public static void setBackgroundChannel(MethodChannel channel) {
		Log.i("domotica2 FcmService", "setBackgroundChannel()");
		backgroundChannel = channel;
	}

	// register callback to register other plugins on the background isolate
	public static void setPluginRegistrant(PluginRegistry.PluginRegistrantCallback pr) {
		Log.i("domotica2 FcmService", "setPluginRegistrant()");
		pluginRegistrant = pr;
	}

	/*
		Starts a background isolate using the stored callback handle.
		This method is called from:
		1. FcmService.onCreate() if the background isolate was not previously started
		2. FcmPlugin.onMethodCall("startIsolate")
	*/
	public static void startBackgroundIsolate(Context context, long callbackHandle) {
		Log.d("domotica2 FcmService", "startBackgroundIsolate()");

		// Needed before the callback lookup and findAppBundlePath.
		FlutterMain.ensureInitializationComplete(context, null);

		// backgroundView is set once an isolate has been started, before it sends onInit
		if (isolateRunning.get() || backgroundView != null) {
			Log.i("domotica2 FcmService", "Nothing to do. The isolate is already running");
			return;
		}

		FlutterCallbackInformation flutterCallback = FlutterCallbackInformation.lookupCallbackInformation(
				callbackHandle);

		// A null lookup returns without error; the app can start the isolate later through
		// "startIsolate".
		if (flutterCallback == null) {
			Log.w("domotica2 FcmService", "flutterCallback is null");
			Log.w("domotica2 FcmService", "The background isolate was not started!");
			Log.w("domotica2 FcmService", "The isolate will be started by the Flutter app/plugin!");

			return;
		}

		String callbackName = flutterCallback.callbackName;
		String callbackLibraryPath = flutterCallback.callbackLibraryPath;

		final String appBundlePath = FlutterMain.findAppBundlePath(context);

		Log.i("domotica2 FcmService", String.format("appBundlePath=%s", appBundlePath));
		Log.i("domotica2 FcmService", String.format("callbackName=%s", callbackName));
		Log.i("domotica2 FcmService", String.format("callbackLibraryPath=%s", callbackLibraryPath));

		// These throw: when called from FcmPlugin they become an error result, and from onCreate
		// they propagate out of the service.
		if (isNullOrEmpty(appBundlePath)) {
			throw new RuntimeException("appBundlePath is null or empty");
		}

		if (isNullOrEmpty(callbackName) || isNullOrEmpty(callbackLibraryPath)) {
			throw new RuntimeException("Invalid callback information");
		}

		if (pluginRegistrant == null) {
			throw new RuntimeException("pluginRegistrantCallback is null");
		}

		Log.i("domotica2 FcmService", "Starting Flutter background isolate...");
		// true creates the view as a background view with no UI attached.
		backgroundView = new FlutterNativeView(context, true);
		FlutterRunArguments args = new FlutterRunArguments();
		args.bundlePath = appBundlePath;
		args.entrypoint = flutterCallback.callbackName;
		args.libraryPath = flutterCallback.callbackLibraryPath;

		backgroundView.runFromBundle(args);

		Log.i("domotica2 FcmService", "Register plugins in the Flutter background isolate...");
		// Plugins are registered after runFromBundle, into the new view's registry.
		pluginRegistrant.registerWith(backgroundView.getPluginRegistry());

		// FcmService.onBackgroundIsolateStarted() is called from FcmPlugin.onMethodCall("onInit")
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("domotica2 FcmService", "onCreate()");

		final Context context = this.getApplicationContext();

		FlutterMain.ensureInitializationComplete(context, null);

		if (isolateRunning.get()) {
			Log.i("domotica2 FcmService", "Nothing to do. The isolate is already running");
			return;
		}

		Log.i("domotica2 FcmService", "Starting background isolate");

		// The preferences name and key must match setCallbackDispatcher, which writes the handle.
		SharedPreferences storage = context.getSharedPreferences("com.solvivel.fcm_background.FcmService", Context.MODE_PRIVATE);
		// 0 when no handle has been stored yet.
		long callbackHandle = storage.getLong("callbackHandle", 0);

		startBackgroundIsolate(context, callbackHandle);
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		Log.i("domotica2 FcmService", "onMessageReceived()");

		try {
			// turn the screen on for a few seconds
			PowerManager pm = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			// The screen is woken only when it is off; otherwise the message is processed with no
			// wake lock.
			if (!pm.isInteractive()) { // check if screen is off
				PowerManager.WakeLock wakeLock = pm.newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"domoticafacil:screen");
				// The timer releases the lock at 7500 ms, 500 ms before the 8000 ms timeout would
				// free it.
				wakeLock.acquire(8000);
				Timer timer = new Timer();
				timer.schedule(new WakeLockReleaseTask(this, wakeLock, timer), 7500L);
				Log.i("domotica2 FcmService", "Success turning screen on");
			} else {
				Log.i("domotica2 FcmService", "Screen already on");
			}
		} catch (Exception ex) {
			// A failure to wake the screen is only logged, and the message is still processed.
			Log.i("domotica2 FcmService", "Error turning screen on: " + ex.getMessage());
		}

		// data keys and values are strings
		Map<String, String> data = message.getData();

		// The string map becomes one JSON object, e.g. {"k":"v"}.
		String jsonData = new JSONObject(data).toString();

		Log.i("domotica2 FcmService", String.format("data=%s", jsonData));

		// This may block this thread until the Dart side replies.
		processMessage(jsonData);
	}

	@Override
	public void onNewToken(String token) {
		Log.i("domotica2 FcmService", "onNewToken()");
		Log.i("domotica2 FcmService", String.format("token=%s", token));
	}

	public static boolean isBackgroundIsolateRunning() {
		return isolateRunning.get();
	}

	// Stores the callback handle in SharedPreferences
	public static void setCallbackDispatcher(Context context, long callbackHandle) {
		Log.i("domotica2 FcmService", "setCallbackDispatcher()");
		context.getSharedPreferences("com.solvivel.fcm_background.FcmService", Context.MODE_PRIVATE)
				.edit()
				.putLong("callbackHandle", callbackHandle)
				.apply();
	}

	// allow to set the backgroundFlutterView from onViewDestroy() only once
	public static boolean setBackgroundFlutterView(FlutterNativeView flutterNativeView) {
		Log.i("domotica2 FcmService", "setBackgroundFlutterView()");
		if (backgroundView != null && backgroundView != flutterNativeView) {
			// error, don't overwrite backgroundView if there is another flutter native view
			Log.e("domotica2 FcmService", "Cannot overwrite existing FlutterNativeView");
			return false;
		}

		backgroundView = flutterNativeView;
		return true;
	}

	// enqueue the message until the background isolate is ready, otherwise send it and wait for the answer
	protected void processMessage(String md) {
		Log.i("domotica2 FcmService", "processMessage()");

		// The check and the enqueue share the lock with the drain in onBackgroundIsolateStarted.
		synchronized (pendingMessages) {
			if (!isolateRunning.get()) {
				Log.i("domotica2 FcmService", "Background isolate has not yet started");
				// background isolate is not ready, enqueue message
				pendingMessages.add(md);
				return;
			}
		}

		// Counted down once by BackgroundResultCallback on any reply: success, error or
		// notImplemented.
		CountDownLatch latch = new CountDownLatch(1);

		Handler mainHandler = new Handler(getMainLooper());

		Runnable myRunnable = () -> {
			Log.i("domotica2 FcmService", "Sending message to background channel");
			executeInBackground(md, latch);
		};
		// Channel calls are made on the main thread, so the call is posted there while this thread
		// waits.
		mainHandler.post(myRunnable);

		try {
			// Waits with no timeout. If interrupted, the wait is only logged and the method
			// returns.
			latch.await();
		} catch (InterruptedException ex) {
			Log.e("domotica2 FcmService", "Exception waiting to execute callback", ex);
		}

		Log.d("domotica2 FcmService", "Notification executed in background channel");
	}

	// invoke the "onMessage" method of the background channel
	private static void executeInBackground(String md, CountDownLatch latch) {
		Log.i("domotica2 FcmService", "executeInBackground()");

		// Without a channel the message is dropped after logging.
		if (backgroundChannel == null) {
			Log.e("domotica2 FcmService", "Cannot execute a callback before setting the background channel");
			return;
		}

		BackgroundResultCallback resultCallback = null;

		// With a null latch the reply is ignored.
		if (latch != null) {
			resultCallback = new BackgroundResultCallback(latch);
		}

		// The Dart handler must be named "onMessage". It receives a one-element list holding the
		// JSON string.
		backgroundChannel.invokeMethod("onMessage", new Object[]{md}, resultCallback);
	}
}
