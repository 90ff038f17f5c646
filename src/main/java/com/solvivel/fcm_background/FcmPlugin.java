package com.solvivel.fcm_background;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One instance per registrar serves both the plugin channel and the background channel.
 */
public class FcmPlugin implements MethodChannel.MethodCallHandler, PluginRegistry.ViewDestroyListener {
	private Context context;

	private FcmPlugin(Context context) {
		Log.i("domotica2 FcmPlugin", "FcmPlugin()");

		this.context = context;
	}

	// Registers the plugin on the "domotica2/fcm_plugin" channel and, if the background isolate
	// is not running yet, on the "domotica2/fcm_flutter" background channel
	public static void registerWith(PluginRegistry.Registrar registrar) {
		Log.i("domotica2 FcmPlugin", "registerWith()");

		Log.i("domotica2 FcmPlugin", "Create FcmPlugin instance");
		FcmPlugin fp = new FcmPlugin(registrar.context());
		// A channel must have the same name on the Flutter side or nothing happens, no error

		MethodChannel channel = new MethodChannel(registrar.messenger(), "domotica2/fcm_plugin",
				JSONMethodCodec.INSTANCE);
		channel.setMethodCallHandler(fp);

		// Once the isolate is running, a later registration leaves the existing background channel
		// in place.
		if (FcmService.isBackgroundIsolateRunning()) {
			Log.i("domotica2 FcmPlugin", "FcmService is ALREADY running");
		} else {
			Log.i("domotica2 FcmPlugin", "FcmService is NOT running");
			channel = new MethodChannel(registrar.messenger(), "domotica2/fcm_flutter", JSONMethodCodec.INSTANCE);
			channel.setMethodCallHandler(fp);
			FcmService.setBackgroundChannel(channel);
		}

		registrar.addViewDestroyListener(fp);
	}

	@Override
	public void onMethodCall(MethodCall call, MethodChannel.Result result) {
		Log.i("domotica2 FcmPlugin", String.format("onMethodCall(): %s", call.method));

		// with JSONMethodCodec the arguments arrive as a JSONArray

		String method = call.method;
		Object arguments = call.arguments;

		try {
			switch (method) {
				case "getAndroidVersion":
					result.success(Build.VERSION.RELEASE); // e.g 10 in Android 10
					break;
				case "startIsolate":
					// arguments:
					// 0 long callbackHandle
					JSONArray args = (JSONArray) arguments;
					// Element 0 must be numeric, or getLong throws a JSONException that becomes an
					// error result.
					long callbackHandle = args.getLong(0);

					// Stored before starting, so FcmService.onCreate can restart the isolate with
					// the same handle.
					FcmService.setCallbackDispatcher(this.context, callbackHandle);
					FcmService.startBackgroundIsolate(this.context, callbackHandle);

					result.success(true);
					break;
				case "onInit":
					// This is the only place that marks the isolate as running and flushes queued
					// messages.
					FcmService.onBackgroundIsolateStarted();

					// no arguments needed

					result.success(true);
					break;
				default:
					result.notImplemented();
			}
		} catch (JSONException e) {
			// An exception occurred while parsing JSONArray, JSONException
			result.error("error", "JSON error: " + e.getMessage(), null);
		} catch (RuntimeException e) {
			// This catches the throws from startBackgroundIsolate and a failed JSONArray cast, and
			// reports them to Dart instead of crashing.
			result.error("error", "RuntimeException: " + e.getMessage(), null);
		}
	}

	@Override
	public boolean onViewDestroy(FlutterNativeView flutterNativeView) {
		Log.i("domotica2 FcmPlugin", "onViewDestroy()");
		return FcmService.setBackgroundFlutterView(flutterNativeView);
	}
}
