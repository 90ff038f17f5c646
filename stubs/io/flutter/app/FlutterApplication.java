// Stand-in for the Flutter engine: the Application of a Flutter app.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
