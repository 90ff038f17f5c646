package io.flutter.plugins;

import com.solvivel.fcm_background.FcmPlugin;

import io.flutter.plugin.common.PluginRegistry;

/**
 * The app's plugin registrant, for the activity's registry and the background isolate's.
 */
public final class GeneratedPluginRegistrant {
	public static void registerWith(PluginRegistry registry) {
		FcmPlugin.registerWith(registry.registrarFor("com.solvivel.fcm_background.FcmPlugin"));
	}
}
