package com.solvivel.domotica2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.solvivel.fcm_background.FcmService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterCallbackInformation;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Plays the Dart side through the Flutter stand-in's Dart ends, and delivers push messages to
 * FcmService as Android and the Firebase library do.
 */
public final class DartSide {
	// Launches the app's screen as Android does and returns its main isolate's Dart end
	public static BinaryMessenger mainIsolate() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getFlutterView().getFlutterNativeView().dartEnd;
	}

	// "success: <value>", "error: <message>" or "notImplemented"; null while no reply has come
	public static String call(BinaryMessenger dartEnd, String channel, String method, Object arguments) {
		String[] reply = new String[1];
		new MethodChannel(dartEnd, channel, JSONMethodCodec.INSTANCE).invokeMethod(method, arguments,
				new MethodChannel.Result() {
					@Override
					public void success(Object result) {
						reply[0] = "success: " + result;
					}

					@Override
					public void error(String errorCode, String errorMessage, Object errorDetails) {
						reply[0] = "error: " + errorMessage;
					}

					@Override
					public void notImplemented() {
						reply[0] = "notImplemented";
					}
				});
		return reply[0];
	}

	public static void handle(BinaryMessenger dartEnd, String channel, MethodChannel.MethodCallHandler handler) {
		new MethodChannel(dartEnd, channel, JSONMethodCodec.INSTANCE).setMethodCallHandler(handler);
	}

	// The background isolate's entry point: it serves "domotica2/fcm_flutter" with the handler,
	// then calls "onInit". Returns its callback handle.
	public static long dispatcher(MethodChannel.MethodCallHandler handler) {
		return FlutterCallbackInformation.getCallbackHandle("callbackDispatcher", null, "package:domotica2/main.dart",
				dartEnd -> {
					handle(dartEnd, "domotica2/fcm_flutter", handler);
					call(dartEnd, "domotica2/fcm_flutter", "onInit", null);
				});
	}

	// onMessageReceived on a worker thread, as the Firebase library calls it
	public static Thread receive(FcmService service, Map<String, String> data) {
		Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage.Builder("domotica2").setData(data).build()));
		worker.start();
		return worker;
	}

	// Runs the main looper, where FcmService posts its calls, until done
	public static void loopUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == 5000) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(1);
		}
	}
}
