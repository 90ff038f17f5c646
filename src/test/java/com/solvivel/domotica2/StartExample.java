/*
 * Each message goes through FcmService on its own worker thread, and the next starts only after
 * that worker ends, so messages are handled one at a time in the given order.
 */
package com.solvivel.domotica2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvivel.fcm_background.FcmService;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does and plays its Dart side, then hands it the push messages given
 * as -Dfcm.messages='[{"key":"value"}, ...]'. Run by the README's start command only, whose
 * -Drobolectric.logging=stdout prints the app's log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		BinaryMessenger main = DartSide.mainIsolate();
		System.out.println("getAndroidVersion => " + DartSide.call(main, "domotica2/fcm_plugin", "getAndroidVersion", null));
		// Answers every call with true, so FcmService's wait for the reply to each message ends.
		long handle = DartSide.dispatcher((call, result) -> {
			System.out.println("Dart " + call.method + "(" + call.arguments + ")");
			result.success(true);
		});
		// The handle is wrapped in an array; a bare number is answered with an error, as
		// FcmPluginTest shows.
		System.out.println("startIsolate => " + DartSide.call(main, "domotica2/fcm_plugin", "startIsolate", new Object[]{handle}));
		// runFromBundle posts the dispatcher to the main looper, so it only runs when the looper
		// is idled here.
		shadowOf(Looper.getMainLooper()).idle();

		FcmService service = Robolectric.setupService(FcmService.class);
		// Without the property the list is empty and no message is sent.
		JSONArray messages = new JSONArray(System.getProperty("fcm.messages", "[]"));
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.getJSONObject(i);
			Map<String, String> data = new HashMap<>();
			// keys() gives an Iterator, so the method reference serves as the Iterable the loop
			// needs.
			for (String key : (Iterable<String>) message::keys) {
				data.put(key, message.getString(key));
			}
			Thread worker = DartSide.receive(service, data);
			// Waiting for the worker keeps messages in order and runs the main looper, where
			// FcmService posts its calls.
			DartSide.loopUntil(() -> !worker.isAlive());
			System.out.println("onMessageReceived(" + message + ") returned");
		}
	}
}
