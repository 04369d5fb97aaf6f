package support;

import com.evdevia.yhotv2.R;
import com.evdevia.yhotv2.TvActivity;

import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public class BackgroundTask implements Runnable {

	private final TvActivity activity;
	private final int task;

	public BackgroundTask(TvActivity activity, int task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
	public void run() {
		switch (task) {
		case 0:
			lookUpRegistration();
			break;
		case 1:
			activity.hintView.setVisibility(View.GONE);
			break;
		}
	}

	// Asks the registration server for the device's expiry date. A refusal, a failed connection
	// or a reply with no date leaves expiryDate null.
	private void lookUpRegistration() {
		try {
			URL url = new URL(activity.getString(R.string.register_url) + "?id=" + URLEncoder.encode(TvActivity.deviceId, "UTF-8"));
			try (InputStream in = url.openStream()) {
				String date = TvActivity.extractFirstGroup(new String(in.readAllBytes(), "UTF-8"), "(\\d{4}-\\d{2}-\\d{2})");
				if (date.length() > 0)
					activity.expiryDate = date;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
