// Stand-in for the Flutter engine: what FlutterNativeView.runFromBundle starts.
package io.flutter.view;

public class FlutterRunArguments {
	public String bundlePath;
	public String entrypoint;
	public String libraryPath;
}
