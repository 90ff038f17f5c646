/*
 * One-shot layout listener attached by MainActivity. On the first global layout it unregisters
 * itself, clears the fullscreen flag and, on Lollipop or later, restores the saved status bar
 * color.
 */
package com.solvivel.domotica2;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

class StatusBarColorRestorer implements ViewTreeObserver.OnGlobalLayoutListener {
	final MainActivity activity;
	final int statusBarColor;

	StatusBarColorRestorer(MainActivity activity, int statusBarColor) {
		this.activity = activity;
		this.statusBarColor = statusBarColor;
	}

	@Override
	public void onGlobalLayout() {
		// Removing the listener first keeps later layouts from running this again.
		this.activity.getFlutterView().getViewTreeObserver()
				.removeOnGlobalLayoutListener(this);
		this.activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(this.statusBarColor);
		}
	}
}
