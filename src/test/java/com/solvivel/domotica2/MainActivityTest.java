/*
 * Robolectric tests of MainActivity. One checks the status bar colour and fullscreen flag before
 * and after the screen's first layout. The other checks that a destroyed screen's Flutter view
 * keeps passing push messages to its Dart end while it is the only isolate, and that a later
 * screen's view is closed on destroy.
 */
package com.solvivel.domotica2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.solvivel.fcm_background.FcmService;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void statusBarIsLightUntilTheFirstLayout() {
		// The colour a plain Activity gets from the theme, which the test expects MainActivity to
		// restore once it has laid out.
		int themeColor = Robolectric.buildActivity(Activity.class).create().get().getWindow().getStatusBarColor();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).create();
		Window window = screen.get().getWindow();
		assertEquals(0xffeaeaea, window.getStatusBarColor());

		// Set before the screen becomes visible so the test can see the first layout clear it
		// again.
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		screen.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(themeColor, window.getStatusBarColor());
		assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		window.setStatusBarColor(0xff123456);
		// A later layout must leave the colour alone: only the first layout restores the theme's
		// colour.
		screen.get().getFlutterView().getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(0xff123456, window.getStatusBarColor());
	}

	@Test
	public void closedScreenKeepsItsViewOnlyWhileNoBackgroundIsolateExists() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		// This Dart end stands for the main isolate's Dart code; the handler below answers
		// FcmService's messages as the Dart side would.
		BinaryMessenger dart = first.get().getFlutterView().getFlutterNativeView().dartEnd;
		List<String> received = new ArrayList<>();
		DartSide.handle(dart, "domotica2/fcm_flutter", (call, result) -> {
			received.add(call.arguments.toString());
			result.success(null);
		});
		// Messages are held until onInit arrives, so without this call the later message would
		// never reach received.
		DartSide.call(dart, "domotica2/fcm_flutter", "onInit", null);
		first.pause().stop().destroy();

		Thread worker = DartSide.receive(Robolectric.setupService(FcmService.class), Map.of("door", "open"));
		DartSide.loopUntil(() -> !worker.isAlive());
		// A message's data map arrives as a one-element list holding its JSON text, here
		// ["{\"door\":\"open\"}"].
		assertEquals(List.of("[\"{\\\"door\\\":\\\"open\\\"}\"]"), received);

		// The first screen's view now runs the background isolate
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
		dart = second.get().getFlutterView().getFlutterNativeView().dartEnd;
		second.pause().stop().destroy();
		// A null reply means the pipe was closed, not a notImplemented answer: the second view is
		// let go because the first one still serves as the background isolate.
		assertNull(DartSide.call(dart, "domotica2/fcm_plugin", "getAndroidVersion", null));
	}
}
