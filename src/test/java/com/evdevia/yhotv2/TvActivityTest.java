/*
 * Drives TvActivity under Robolectric and checks what it visibly does: loaded URLs, WebView
 * settings and visibility, the shortcut broadcast, the install-date preference, back navigation,
 * dialogs, media keys, client callbacks and the registration lookup. Most tests start a fresh
 * activity through launch() and read state back through Robolectric shadows.
 */
package com.evdevia.yhotv2;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TvActivityTest {

	/**
	 * Base of every asset page checked here. URLs are compared as whole strings, so query text and
	 * spacing must match exactly.
	 */
	static final String WEB = "file:///android_asset/web/";
	final Application app = RuntimeEnvironment.getApplication();

	TvActivity launch() {
		return Robolectric.buildActivity(TvActivity.class).setup().get();
	}

	static String loaded(TvActivity a) {
		return shadowOf(a.webView).getLastLoadedUrl();
	}

	static WebViewClient client(TvActivity a) {
		return shadowOf(a.webView).getWebViewClient();
	}

	/**
	 * Presses a button on the newest dialog, so it must follow the call that opened it. Idling the
	 * main looper lets the listener's work finish before any assert.
	 */
	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchLoadsIndexAndSendsShortcutOnce() throws Exception {
		TvActivity a = launch();
		assertEquals(WEB + "index.html", loaded(a));
		WebSettings s = a.webView.getSettings();
		assertTrue(s.getJavaScriptEnabled());
		assertTrue(s.getUserAgentString().contains("X11; Linux x86_64"));
		// The first launch sends exactly one broadcast, a home-screen shortcut whose intent
		// resolves to TvActivity.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		Intent target = shadowOf(app).getBroadcastIntents().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(TvActivity.class.getName(), app.getPackageManager().resolveActivity(target, 0).activityInfo.targetActivity);

		SharedPreferences p = app.getSharedPreferences("first", Context.MODE_PRIVATE);
		assertEquals(a.dateFormat.format(new Date()), p.getString("InstallDate", null));
		// Moves the stored install date back by exactly three days (3 × 86,400,000 ms). The next
		// launch then computes daysInstalled as 3, and the broadcast count stays at one.
		p.edit().putString("InstallDate", a.dateFormat.format(new Date(System.currentTimeMillis() - 3 * 86400000L))).commit();
		assertEquals(3, launch().daysInstalled);
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void backFromIndexShowsNextWithIdAndNoExpiry() {
		TvActivity a = launch();
		a.onBackPressed();
		// Back on the index page opens next.html with the device ID and the unregistered text,
		// since no expiryDate has been stored.
		assertEquals(WEB + "next.html?mac=V2.1.0， ID：" + TvActivity.deviceId + "，有效期限： ( 未注册 ) ", loaded(a));
		assertEquals(View.VISIBLE, a.webView.getVisibility());
	}

	@Test
	public void backReturnsToIndexOrToTheSectionBefore() {
		TvActivity a = launch();
		// Each call through the client moves currentUrl into previousUrl. So back from a section's
		// first page goes to the index, while back from gat1 goes to gat.
		client(a).shouldOverrideUrlLoading(a.webView, WEB + "gat.html");
		a.onBackPressed();
		assertEquals(WEB + "index.html", loaded(a));

		client(a).shouldOverrideUrlLoading(a.webView, WEB + "gat.html");
		client(a).shouldOverrideUrlLoading(a.webView, WEB + "gat1.html");
		assertEquals(WEB + "gat1.html", loaded(a));
		a.onBackPressed();
		assertEquals(WEB + "gat.html", loaded(a));
	}

	@Test
	public void backOnExamplemakerAsksFirst() {
		TvActivity a = launch();
		client(a).shouldOverrideUrlLoading(a.webView, WEB + "dfws.html");
		// Back from examplemaker.html opens a confirm dialog instead of navigating, and the
		// WebView stays hidden while the dialog shows.
		client(a).shouldOverrideUrlLoading(a.webView, "http://localhost/examplemaker.html");
		a.onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(View.INVISIBLE, a.webView.getVisibility());
		// Cancel keeps the page and only restores visibility and alpha. Confirm then loads
		// previousUrl, here dfws.html.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, a.webView.getVisibility());
		assertEquals(1.0f, a.webView.getAlpha(), 0);
		assertEquals("http://localhost/examplemaker.html", loaded(a));

		a.onBackPressed();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(WEB + "dfws.html", loaded(a));
		assertEquals(View.VISIBLE, a.webView.getVisibility());
	}

	@Test
	public void noNetworkShowsDialogWhoseExitFinishes() {
		// With no active network the activity switches to cache-only loading and shows a dialog
		// whose positive button finishes it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TvActivity a = launch();
		assertEquals(WebSettings.LOAD_CACHE_ONLY, a.webView.getSettings().getCacheMode());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void playPauseKeyTogglesThePage() {
		TvActivity a = Robolectric.buildActivity(TvActivity.class).create().get();
		// This event has repeat count 1, and the assertion shows such a repeat does not pause the
		// page. The fresh presses below pause it and then resume it.
		a.onKeyDown(KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KEYCODE_MEDIA_PLAY_PAUSE, 1));
		assertFalse(shadowOf(a.webView).wasOnPauseCalled());
		a.onKeyDown(KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KEYCODE_MEDIA_PLAY_PAUSE));
		assertTrue(shadowOf(a.webView).wasOnPauseCalled());
		assertFalse(shadowOf(a.webView).wasOnResumeCalled());
		a.onKeyDown(KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KEYCODE_MEDIA_PLAY_PAUSE));
		assertTrue(shadowOf(a.webView).wasOnResumeCalled());
	}

	@Test
	public void pageProgressHintFullScreenAndLongClick() {
		TvActivity a = launch();
		WebChromeClient chrome = shadowOf(a.webView).getWebChromeClient();
		chrome.onProgressChanged(a.webView, 40);
		assertEquals(View.VISIBLE, a.progressBar.getVisibility());
		assertEquals(40, a.progressBar.getProgress());
		chrome.onProgressChanged(a.webView, 100);
		assertEquals(View.GONE, a.progressBar.getVisibility());

		client(a).onPageFinished(a.webView, WEB + "index.html");
		assertEquals(View.GONE, a.loadingText.getVisibility());
		assertEquals(View.VISIBLE, a.hintView.getVisibility());
		// Five seconds of looper time runs past the 3000 ms delay that WebClient posts for hiding
		// the hint.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertEquals(View.GONE, a.hintView.getVisibility());

		View video = new View(a);
		// Showing adds the view to container and hides the WebView. Hiding removes the view and
		// shows the WebView again.
		chrome.onShowCustomView(video, null);
		assertSame(a.container, video.getParent());
		assertEquals(View.INVISIBLE, a.webView.getVisibility());
		chrome.onHideCustomView();
		assertNull(video.getParent());
		assertEquals(View.VISIBLE, a.webView.getVisibility());

		assertTrue(shadowOf(a.webView).getOnLongClickListener().onLongClick(a.webView));
	}

	@Test
	public void refusedRegistrationLeavesExpiryUnset() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tv42");
		BlockingQueue<String> asked = new ArrayBlockingQueue<>(4);
		// Binds to the port named in register_url so that the activity's lookup reaches this
		// server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(app.getString(R.string.register_url)).getPort()), 0);
		server.createContext("/", x -> {
			asked.add(x.getRequestURI().getQuery());
			byte[] body = "2099-12-31".getBytes();
			// The 403 comes with a valid-looking date body. openStream throws on an error status,
			// so the date in the body is never read.
			x.sendResponseHeaders(403, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			TvActivity a = launch();
			assertEquals("id=tv42", asked.poll(10, TimeUnit.SECONDS));
			// Gives the background lookup time to finish after the server has answered, before
			// expiryDate is checked.
			Thread.sleep(500);
			assertNull(a.expiryDate);
		} finally {
			server.stop(0);
		}
	}
}
