/*
 * Keeps the activity's navigation state and loading indicators in step with the WebView. Each
 * intercepted link moves currentUrl into previousUrl before loading. A page start shows the
 * loading text. A page finish hides it, hides the system UI and shows a hint that BackgroundTask
 * task 1 hides after 3000 ms.
 */
package support;

import com.evdevia.yhotv2.TvActivity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebClient extends WebViewClient {

	private final TvActivity activity;

	public WebClient(TvActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// onBackPressed returns to previousUrl
		activity.previousUrl = activity.currentUrl;
		activity.currentUrl = url;
		view.loadUrl(url);
		// Returning true tells the WebView the load is handled here, so the URL is not loaded a
		// second time.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.loadingText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.loadingText.setVisibility(View.GONE);
		activity.hideSystemUi();
		// The hint hides itself again after a few seconds.
		activity.hintView.setVisibility(View.VISIBLE);
		activity.handler.postDelayed(new BackgroundTask(activity, 1), 3000);
	}
}
