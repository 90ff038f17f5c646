// Stand-in for the Flutter engine: an Activity that shows a FlutterView and registers plugins
// with that view.
package io.flutter.app;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;

/**
 * Unlike Flutter's FlutterActivity, onCreate here runs no Dart bundle, and registrarFor takes a
 * plugin key already in use without throwing.
 */
public class FlutterActivity extends Activity implements PluginRegistry {
	private FlutterView flutterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flutterView = new FlutterView(this, new FlutterNativeView(this, false));
		setContentView(flutterView);
	}

	@Override
	protected void onDestroy() {
		flutterView.destroy();
		super.onDestroy();
	}

	public FlutterView getFlutterView() {
		return flutterView;
	}

	@Override
	public Registrar registrarFor(String pluginKey) {
		return flutterView.getFlutterNativeView().getPluginRegistry().registrarFor(pluginKey);
	}
}
