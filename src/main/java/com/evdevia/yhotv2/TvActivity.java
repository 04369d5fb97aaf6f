/*
 * Hosts a full-screen WebView that shows bundled HTML pages and uses the back key to move between
 * them. onCreate records first-run and install-date data in shared preferences, warns when there
 * is no network, and starts a background task. It then sets up the WebView, loads the index page
 * and attaches chrome and web clients that are handed this activity. currentUrl and previousUrl
 * are shared state that onBackPressed reads to choose the next page. All fields are public, so the
 * support classes given this activity can read and change them.
 */
package com.evdevia.yhotv2;

import support.LongClickListener;
import support.ChromeClient;
import support.WebClient;
import support.DialogClickListener;
import support.BackgroundTask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvActivity extends Activity {

	public static WebView getWebView(TvActivity activity) {return activity.webView;}

	/**
	 * Returns capture group 1 of the first match. It returns an empty string when either argument
	 * is null or nothing matches. The regex needs at least one capturing group, or group(1)
	 * throws. Example: s "id=42&x" with regex "id=(\\d+)" gives "42".
	 */
	public static String extractFirstGroup(String s,String regex)
	{
		if(s == null || regex == null)
			return "";
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.find() ? m.group(1) : "";
	}

	/**
	 * Passes the lifecycle to the WebView so page scripts and media pause and resume with the
	 * activity; webView must already be set by onCreate.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		webView.onResume();
	}
	@Override
	public final void onPause() {
		super.onPause();
		webView.onPause();
	}

	/**
	 * Static, so the values outlive this instance; deviceId is filled in onCreate and put into the
	 * next.html query on back press.
	 */
	public static String lastReferrer;
	public static String deviceId;

	public String pendingUrl;
	public String lastUrl;

	public WebView webView;

	/**
	 * onBackPressed branches on currentUrl; onCreate sets it before any key can arrive. In this
	 * file previousUrl is only ever cleared, after the hwpd page.
	 */
	public String currentUrl;
	public String previousUrl;

	public String versionName;
	public String note;
	/**
	 * If still null at back press, it is replaced with a fixed placeholder text before use.
	 */
	public String expiryDate; 

	public ProgressBar progressBar;
	public TextView loadingText;
	public TextView hintView;

	public View customView = null;
	public FrameLayout container;
	public int screenWidth;
	public int screenHeight;
	public boolean pageLoaded = false;
	public long startTime;
	public long elapsedTime;
	/**
	 * Whole days since the stored install date, set in onCreate.
	 */
	public long daysInstalled;
	public Handler handler;

	/**
	 * Counts play/pause presses that are not repeats; its parity chooses between pausing and
	 * resuming.
	 */
	public int keyPressCount = 0;
	/**
	 * The same pattern stores and parses the install date, so the stored string parses back at day
	 * precision.
	 */
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public final void hideSystemUi() {getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);}

	@Override
	public final void onBackPressed() {
		// Drops every pending callback and hides the page, so queued work cannot act on the page
		// being replaced.
		handler.removeCallbacksAndMessages(null);
		webView.setAlpha(0.0f);
		webView.setVisibility(View.INVISIBLE);
		loadingText.setVisibility(View.GONE);
		hintView.setVisibility(View.GONE);
		// The checks run in order and the first match wins; a URL containing "examplemaker" asks
		// for confirmation, and listener codes 1 and 2 tell the two buttons apart.
		if (currentUrl.contains("examplemaker")){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.logo);
			builder.setTitle(" 温馨提示：");
			builder.setMessage("是否需要退出当前操作？点击取消则留在当前页面。");
			builder.setCancelable(false);
			builder.setPositiveButton("退出", new DialogClickListener(this, 1));
			builder.setNegativeButton("取消", new DialogClickListener(this, 2));
			builder.show();
		}
		else if (currentUrl.contains("file:///android_asset/web/next.html"))
		{
			// On the exit page, back finishes the activity and then ends the whole process.
			super.onBackPressed();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		else if (currentUrl.contains("file:///android_asset/web/index.html"))
		{
			// From the index page, back opens next.html with version, device id and expiry placed
			// in its query string.
			if (expiryDate == null)
				expiryDate = " ( 未注册 ) ";

			currentUrl = "file:///android_asset/web/next.html?mac=V" + versionName + ".0，\u0020ID：" + deviceId + "，\u6709\u6548\u671f\u9650：" + expiryDate;
			webView.loadUrl(currentUrl);
			webView.setVisibility(View.VISIBLE);
			webView.setAlpha(1.0f);
		}
		else if (!(currentUrl.contains("cctvlive.html")||currentUrl.contains("cctvvideot.html")||currentUrl.contains("dfws.html")||currentUrl.contains("gat.html")||currentUrl.contains("hwpd.html")||currentUrl.contains("about.html")))
		{
			if (previousUrl.contains("web/index.html"))
				currentUrl = "file:///android_asset/web/index.html";
			else if (previousUrl.contains("web/cctvlive.html"))
				currentUrl = "file:///android_asset/web/cctvlive.html";
			else if (previousUrl.contains("web/cctvvideot.html"))
				currentUrl = "file:///android_asset/web/cctvvideot.html";
			else if (previousUrl.contains("web/dfws.html"))
				currentUrl = "file:///android_asset/web/dfws.html";
			else if (previousUrl.contains("web/gat.html"))
				currentUrl = "file:///android_asset/web/gat.html";
			else if (previousUrl.contains("web/gat1.html"))
				currentUrl = "file:///android_asset/web/gat1.html";
			else if (previousUrl.contains("web/hwpd.html")) {
				currentUrl = "file:///android_asset/web/hwpd.html";
				previousUrl = "";
			}
			webView.loadUrl(currentUrl);
			webView.setVisibility(View.VISIBLE);
			webView.setAlpha(1.0f);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true); 
		}
		else
		{ 
			// From a section page, back always returns to the index page.
			currentUrl = "file:///android_asset/web/index.html";
			webView.loadUrl(currentUrl);
			webView.setVisibility(View.VISIBLE);
			webView.setAlpha(1.0f);
		}
	}

	@SuppressWarnings("static-access")
	@SuppressLint({ "InflateParams", "DefaultLocale", "ShowToast", "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		{
			SharedPreferences p = getSharedPreferences("first", MODE_PRIVATE);
			boolean isFirst = p.getBoolean("isfrist", true);
			// The flag is cleared on every launch below, so the shortcut broadcast happens only on
			// the first one.
			if (isFirst) {
				// 将应用的快捷方式发送到桌面
				Intent intent = new Intent();
				// The shortcut opens the component named literally here.
				intent.setComponent(new ComponentName(getPackageName(), "com.evdevia.mytv.TvActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

				// 设置快捷方式的相关信息
				Intent shortcut = new Intent();
				// 快捷方式的图标
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher));
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
				// 快捷方式的标题
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "外虎网视");
				shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				// Asks the launcher not to add a second copy if one already exists.
				shortcut.putExtra("duplicate", false);
				sendBroadcast(shortcut);
			}
			SharedPreferences.Editor editor = p.edit();
			editor.putBoolean("isfrist", false);
			editor.apply();
		}
		// The preference work runs before super.onCreate.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo aNet = cm.getActiveNetworkInfo();

			// With no connected network, a dialog that cannot be cancelled offers exit (code 0),
			// but onCreate carries on setting up anyway.
			if (aNet == null || !aNet.isConnected()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.logo);
				builder.setTitle(" 温馨提示：");
				builder.setMessage(" 系统检测到当前无网络信号，请检查网络连接状况！");
				builder.setCancelable(false);
				builder.setPositiveButton("退出", new DialogClickListener(this, 0));
				builder.show();
			}
		}

		{
			 
			deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			 
			// A fixed fallback id is used when ANDROID_ID is missing or empty.
			if (deviceId == null || deviceId.length() <= 0)
				deviceId = "yho2025020206123";

			try {
				// If getPackageInfo throws, versionName stays null.
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				if ( versionName == null) versionName =" ( 未知 ) ";
			} catch (Exception e) {
				e.printStackTrace();
			}

			String key = "InstallDate";
			SharedPreferences school = getSharedPreferences("first", MODE_PRIVATE);
			String installDate = school.getString(key, null);

			// The first launch stores today's date and leaves daysInstalled at 0.
			if (installDate == null) {
				String currentDate = dateFormat.format(new Date());
				SharedPreferences.Editor editor = school.edit();
				editor.putString(key, currentDate);
				editor.commit();
			} else {
				Date date1 = null;
				try {
					date1 = dateFormat.parse(installDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (date1 != null) {
					Date date2 = new Date();

					long diff = date2.getTime() - date1.getTime();
					// Integer division floors to whole days. The stored date parses to midnight,
					// so 36 hours after that gives 1.
					long days = diff / (1000 * 60 * 60 * 24);

					daysInstalled = days;
				} else
					daysInstalled = 30;
			}
		}

		(new Thread(new BackgroundTask(this, 0))).start();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		container = findViewById(R.id.fullscreen_container);
		// Sizes the fullscreen container to the display's pixel width and height.
		container.getLayoutParams().width = screenWidth;
		container.getLayoutParams().height = screenHeight;

		webView = findViewById(R.id.webview);

		progressBar = findViewById(R.id.progressBar);
		loadingText = findViewById(R.id.loadingText);
		hintView = findViewById(R.id.hintView);
		handler = new Handler();
		 
		webView.setBackgroundColor(Color.parseColor("#FF000000"));
		 
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		WebSettings s = webView.getSettings();

		s.setJavaScriptEnabled(true);
		// Reports a desktop Chrome on Linux user agent instead of the WebView default.
		s.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.117 Safari/537.36"); 
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		s.setBuiltInZoomControls(false);
		s.setSupportZoom(false);
		s.setDisplayZoomControls(false);
		s.setDomStorageEnabled(true);
		s.setDatabaseEnabled(true);
		// Lets pages start media playback without a user tap.
		s.setMediaPlaybackRequiresUserGesture(false);
		s.setDefaultTextEncodingName("UTF-8");
		webView.setOnLongClickListener(new LongClickListener());

		ConnectivityManager connectivityManager = (ConnectivityManager) getApplication()
				.getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		// Only a missing network switches to cache-only mode; a network that is present but not
		// connected still uses the default mode.
		if(info == null)
		{
			s.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		else
			{s.setCacheMode(WebSettings.LOAD_DEFAULT);}
	
 
		{
			currentUrl = "file:///android_asset/web/index.html";
			webView.loadUrl(currentUrl);
		}

		// The clients are attached after loadUrl and receive this activity so they can update its
		// fields.
		webView.setWebChromeClient(new ChromeClient(this));
		webView.setWebViewClient(new WebClient(this));
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Only play/pause is handled here; every key still goes on to super for default handling.
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			// media play/pause key toggles the page between paused and resumed
			if (event.getRepeatCount() == 0) {
				keyPressCount++;
				// Odd counts pause and even counts resume, so the first press pauses.
				if (keyPressCount % 2 == 1) {
					webView.onPause();
				} else {
					webView.onResume();
				}
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onDestroy() {
		// The WebView is destroyed before super.onDestroy to free its resources while the activity
		// still exists.
		webView.destroy();

		super.onDestroy();
	}
}
