/*
 * Checks the domotica2/fcm_plugin channel on the main isolate: which methods it answers, how
 * startIsolate answers bad and good arguments, that it stores the handle, and that it starts the
 * background isolate from that handle.
 */
package com.solvivel.fcm_background;

import static com.solvivel.domotica2.DartSide.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.solvivel.domotica2.DartSide;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmPluginTest {
	static final String PLUGIN = "domotica2/fcm_plugin";

	@Test
	public void getAndroidVersionAnswersTheReleaseAndOtherMethodsNotImplemented() {
		BinaryMessenger dart = DartSide.mainIsolate();
		assertEquals("success: " + Build.VERSION.RELEASE, call(dart, PLUGIN, "getAndroidVersion", null));
		// Only getAndroidVersion is served; an unknown method such as stopIsolate gets
		// notImplemented.
		assertEquals("notImplemented", call(dart, PLUGIN, "stopIsolate", null));
	}

	@Test
	public void startIsolateStoresTheHandleAndStartsTheDispatcher() {
		BinaryMessenger dart = DartSide.mainIsolate();
		long handle = DartSide.dispatcher((call, result) -> result.success(null));
		// A string where the handle belongs cannot be read as a number and comes back as a JSON
		// error.
		assertTrue(call(dart, PLUGIN, "startIsolate", new Object[]{"one"}).startsWith("error: JSON error: "));
		// A bare handle, not inside an array, is rejected with a RuntimeException error.
		assertTrue(call(dart, PLUGIN, "startIsolate", handle).startsWith("error: RuntimeException: "));
		// handle + 1 names no registered callback, yet startIsolate still reports success; the
		// assertion below shows that nothing starts.
		assertEquals("success: true", call(dart, PLUGIN, "startIsolate", new Object[]{handle + 1}));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(FcmService.isBackgroundIsolateRunning());

		assertEquals("success: true", call(dart, PLUGIN, "startIsolate", new Object[]{handle}));
		Context context = RuntimeEnvironment.getApplication();
		// The handle is kept under callbackHandle in FcmService's private preferences, where a
		// newly created service reads it, as FcmServiceTest shows.
		assertEquals(handle, context.getSharedPreferences("com.solvivel.fcm_background.FcmService", Context.MODE_PRIVATE)
				.getLong("callbackHandle", 0));
		// The dispatcher is posted to the main looper, so the isolate only counts as running after
		// idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FcmService.isBackgroundIsolateRunning());
	}
}
