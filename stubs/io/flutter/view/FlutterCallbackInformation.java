// Stand-in for the Flutter engine: the Dart callbacks that the Dart side registered for a
// handle, as Dart's PluginUtilities.getCallbackHandle does. No Dart runs here: a callback's code
// is Java that gets the Dart end of the isolate started for it.
package io.flutter.view;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class FlutterCallbackInformation {
	private static final List<FlutterCallbackInformation> callbacks = new ArrayList<>();

	public final String callbackName;
	public final String callbackClassName;
	public final String callbackLibraryPath;
	final Consumer<BinaryMessenger> code;

	private FlutterCallbackInformation(String name, String className, String libraryPath,
			Consumer<BinaryMessenger> code) {
		this.callbackName = name;
		this.callbackClassName = className;
		this.callbackLibraryPath = libraryPath;
		this.code = code;
	}

	// Returns the handle, never 0
	public static synchronized long getCallbackHandle(String name, String className, String libraryPath,
			Consumer<BinaryMessenger> code) {
		callbacks.add(new FlutterCallbackInformation(name, className, libraryPath, code));
		return callbacks.size();
	}

	public static synchronized FlutterCallbackInformation lookupCallbackInformation(long handle) {
		return handle < 1 || handle > callbacks.size() ? null : callbacks.get((int) handle - 1);
	}

	static synchronized Consumer<BinaryMessenger> codeOf(String libraryPath, String name) {
		for (FlutterCallbackInformation c : callbacks) {
			if (c.callbackLibraryPath.equals(libraryPath) && c.callbackName.equals(name)) {
				return c.code;
			}
		}
		throw new IllegalArgumentException("No Dart entrypoint " + name + " in " + libraryPath);
	}
}
