// Stand-in for the Flutter engine: its start-up and the place of the app's Flutter bundle.
package io.flutter.view;

import android.content.Context;

import java.io.File;

public class FlutterMain {
	private static String appBundlePath;

	public static void ensureInitializationComplete(Context context, String[] args) {
		if (appBundlePath == null) {
			appBundlePath = new File(context.getFilesDir(), "flutter_assets").getPath();
		}
	}

	// null until the engine is initialized
	public static String findAppBundlePath(Context context) {
		return appBundlePath;
	}
}
