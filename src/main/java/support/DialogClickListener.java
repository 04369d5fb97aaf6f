/*
 * Handles a dialog button by its stored choice. Choice 0 finishes the activity, and choice 1
 * reloads previousUrl as the current page. Every other choice then makes the WebView visible and
 * fully opaque again.
 */
package support;

import com.evdevia.yhotv2.TvActivity;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

public class DialogClickListener implements DialogInterface.OnClickListener {

	private final TvActivity activity;
	private final int choice;

	public DialogClickListener(TvActivity activity, int choice) {
		this.activity = activity;
		this.choice = choice;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		WebView webView = TvActivity.getWebView(activity);
		switch (choice) {
		case 0:
			// 无网络：退出
			activity.finish();
			// Returns early so the WebView is not shown again on an activity that is finishing.
			return;
		case 1:
			// 退出当前操作，回到上一页
			activity.currentUrl = activity.previousUrl;
			webView.loadUrl(activity.currentUrl);
			break;
		}
		// 取消 (2) only shows the page again.
		webView.setVisibility(View.VISIBLE);
		webView.setAlpha(1.0f);
	}
}
