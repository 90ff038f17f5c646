/*
 * Tests FcmService on its own: a message takes a wake lock only while the screen is off, and that
 * lock lapses after a few seconds. A newly created service starts the background isolate only when
 * a callback handle has been stored.
 */
package com.solvivel.fcm_background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;

import com.solvivel.domotica2.DartSide;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.view.FlutterCallbackInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {
	@Test
	public void aMessageWakesTheScreenOnlyWhileItIsOff() throws Exception {
		FcmService service = Robolectric.setupService(FcmService.class);
		DartSide.receive(service, Map.of("door", "open")).join();
		// With the screen on, a message takes no wake lock.
		assertNull(ShadowPowerManager.getLatestWakeLock());

		shadowOf((PowerManager) service.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		DartSide.receive(service, Map.of("door", "open")).join();
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// Sampled at 7 s and again at 8 s: the lock is still held at 7 s and released by 8 s, so
		// its timeout lies between them.
		Thread.sleep(7000);
		assertTrue(wakeLock.isHeld());
		Thread.sleep(1000);
		assertFalse(wakeLock.isHeld());
	}

	@Test
	public void creatingTheServiceStartsTheIsolateFromTheStoredHandle() {
		List<BinaryMessenger> started = new ArrayList<>();
		// Registers a callback that only records the Dart end it is started with.
		long handle = FlutterCallbackInformation.getCallbackHandle("callbackDispatcher", null,
				"package:domotica2/main.dart", started::add);
		FcmService service = Robolectric.setupService(FcmService.class);
		shadowOf(Looper.getMainLooper()).idle();
		// No handle is stored yet, so creating the service starts nothing.
		assertTrue(started.isEmpty());

		// Stores the handle; the next service created reads it and starts the dispatcher.
		FcmService.setCallbackDispatcher(service, handle);
		Robolectric.setupService(FcmService.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, started.size());
		// The started isolate's Dart end reaches fcm_plugin, so the background isolate has the
		// plugin registered too.
		assertEquals("success: " + Build.VERSION.RELEASE,
				DartSide.call(started.get(0), "domotica2/fcm_plugin", "getAndroidVersion", null));
	}
}
