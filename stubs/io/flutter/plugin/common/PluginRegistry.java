// Stand-in for the Flutter engine: where plugins get their registrar.
package io.flutter.plugin.common;

import android.content.Context;

import io.flutter.view.FlutterNativeView;

public interface PluginRegistry {
	Registrar registrarFor(String pluginKey);

	interface Registrar {
		Context context();

		BinaryMessenger messenger();

		void addViewDestroyListener(ViewDestroyListener listener);
	}

	interface PluginRegistrantCallback {
		void registerWith(PluginRegistry registry);
	}

	// true keeps the native view alive after its FlutterView is destroyed
	interface ViewDestroyListener {
		boolean onViewDestroy(FlutterNativeView view);
	}
}
