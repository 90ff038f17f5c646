// Stand-in for the Flutter engine: an isolate's view, with the platform end of its message pipe,
// which plugins get, and the Dart end, which stands for the isolate's Dart code.
package io.flutter.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class FlutterNativeView {
	public final BinaryMessenger platformEnd = new BinaryMessenger();
	public final BinaryMessenger dartEnd = new BinaryMessenger(platformEnd);
	private final Context context;
	private final List<PluginRegistry.ViewDestroyListener> destroyListeners = new ArrayList<>();

	public FlutterNativeView(Context context, boolean isBackgroundView) {
		this.context = context;
	}

	// The isolate starts on the main thread after this returns, as the engine starts it
	// asynchronously.
	public void runFromBundle(FlutterRunArguments args) {
		Consumer<BinaryMessenger> code = FlutterCallbackInformation.codeOf(args.libraryPath, args.entrypoint);
		new Handler(Looper.getMainLooper()).post(() -> code.accept(dartEnd));
	}

	public PluginRegistry getPluginRegistry() {
		return pluginKey -> new PluginRegistry.Registrar() {
			@Override
			public Context context() {
				return context.getApplicationContext();
			}

			@Override
			public BinaryMessenger messenger() {
				return platformEnd;
			}

			@Override
			public void addViewDestroyListener(PluginRegistry.ViewDestroyListener listener) {
				destroyListeners.add(listener);
			}
		};
	}

	// Called when its FlutterView is destroyed: it stays alive where a listener asks for it
	void onViewDestroy() {
		boolean keep = false;
		for (PluginRegistry.ViewDestroyListener listener : destroyListeners) {
			keep |= listener.onViewDestroy(this);
		}
		if (!keep) {
			platformEnd.close();
		}
	}
}
