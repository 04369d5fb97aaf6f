/*
 * Shows WebView page-load progress in the activity's progress bar. It also swaps a page's
 * full-screen view into the activity's container and hides the WebView until that view is
 * dismissed. The shown view is kept in activity.customView so that onHideCustomView removes that
 * same view.
 */
package support;

import com.evdevia.yhotv2.TvActivity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ChromeClient extends WebChromeClient {

	private final TvActivity activity;

	public ChromeClient(TvActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		// The bar is hidden at 100 rather than shown full: 40 shows the bar at 40, and 100 hides
		// it.
		if (progress < 100) {
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.progressBar.setProgress(progress);
		} else
			activity.progressBar.setVisibility(View.GONE);
	}

	// A page's video going full screen covers the WebView.
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		activity.container.addView(view);
		activity.customView = view;
		TvActivity.getWebView(activity).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onHideCustomView() {
		activity.container.removeView(activity.customView);
		activity.customView = null;
		TvActivity.getWebView(activity).setVisibility(View.VISIBLE);
	}
}
