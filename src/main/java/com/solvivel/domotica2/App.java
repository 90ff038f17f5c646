/*
 * Sets up the Flutter application process. MultiDex is installed once the base context is
 * attached. onCreate then hands this object to FcmService, which later calls registerWith with the
 * background isolate's plugin registry, so the generated plugins are registered there too.
 */
package com.solvivel.domotica2;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.solvivel.fcm_background.FcmService;

import io.flutter.app.FlutterApplication;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class App extends FlutterApplication implements PluginRegistry.PluginRegistrantCallback {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Log.d("domotica2", "attachBaseContext()");

		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d("domotica2", "onCreate()");
		// This must run before FcmService starts an isolate, because startBackgroundIsolate throws
		// while no registrant is set.
		FcmService.setPluginRegistrant(this);
	}

	@Override
	public void registerWith(PluginRegistry registry) {
		Log.d("domotica2", "registerWith()");

		GeneratedPluginRegistrant.registerWith(registry);
	}
}
