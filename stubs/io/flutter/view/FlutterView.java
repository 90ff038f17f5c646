// Stand-in for the Flutter engine: the view that shows a FlutterNativeView.
package io.flutter.view;

import android.content.Context;
import android.view.View;

public class FlutterView extends View {
	private final FlutterNativeView nativeView;

	public FlutterView(Context context, FlutterNativeView nativeView) {
		super(context);
		this.nativeView = nativeView;
	}

	public FlutterNativeView getFlutterNativeView() {
		return nativeView;
	}

	public void destroy() {
		nativeView.onViewDestroy();
	}
}
