/*
 * Launches TvActivity once under Robolectric, then prints the URL the WebView last loaded and, if
 * an alert dialog is showing, its message, so the start-up state can be looked at by hand.
 */
package com.evdevia.yhotv2;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

// Starts the app on its host, Robolectric: `mvn -q test -Dtest=Launch`.
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		TvActivity activity = Robolectric.buildActivity(TvActivity.class).setup().get();
		System.out.println("页面：" + shadowOf(activity.webView).getLastLoadedUrl());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog returns null when no dialog was created, so that is checked first.
		if (dialog != null && dialog.isShowing())
			System.out.println("对话框：" + shadowOf(dialog).getMessage());
	}
}
