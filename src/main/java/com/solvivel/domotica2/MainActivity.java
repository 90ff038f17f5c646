package com.solvivel.domotica2;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import io.flutter.app.FlutterActivity;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("MainActivity", "onCreate()");
		super.onCreate(savedInstanceState);

		int originalStatusBarColor = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Holds the status bar color so StatusBarColorRestorer can put it back; it stays 0
			// below Lollipop, where it is never applied.
			originalStatusBarColor = getWindow().getStatusBarColor();
			getWindow().setStatusBarColor(0xffeaeaea);
		}

		GeneratedPluginRegistrant.registerWith(this);

		// Restore the status bar once the Flutter view has been laid out
		// The listener removes itself on the first layout, so the light color is shown only until
		// then.
		getFlutterView().getViewTreeObserver().addOnGlobalLayoutListener(new StatusBarColorRestorer(this, originalStatusBarColor));
	}
}
