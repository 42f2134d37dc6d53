/*
 * Robolectric tests for the in-app browser activity CustomWebView, run against a blog service that
 * is started before each test. The open helper starts the activity with the extras a logged-in
 * start passes. It then waits until the web view has loaded a page, so each test that uses it
 * begins on a loaded page. The tests press option-menu items by id, call the web view client's URL
 * override directly, or fake a long press with a prepared hit-test result. They then check what
 * the shadows recorded: loaded URLs, started intents, dialogs and toasts.
 */
package jp.co.torrevia.android.appxcroozeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import blogservice.BlogService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {

	/**
	 * Base of every site URL here; the link tests tell site links from other links by this host.
	 */
	private static final String SITE = "http://blogservice.example";

	@Before
	public void setUp() throws Exception {
		// Each test needs the service running before any activity it builds loads pages or logs
		// in.
		BlogService.start();
	}

	/** Opens the browser as BlogMenuActivity does once logged in. */
	static CustomWebView open(String url) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomWebView.class);
		intent.putExtra("url", url);
		// The account ID, password, unique ID and login flag are the extras a logged-in start
		// carries; PostPhotoTest later rebuilds the activity with a changed password taken from
		// this same intent.
		intent.putExtra("id", "taro");
		intent.putExtra("pass", "secret");
		intent.putExtra("uniqueId", "android-id,1.0");
		intent.putExtra("loginStatus", true);
		// setup() takes the activity through create, start and resume, so its web view exists and
		// its first load has begun.
		CustomWebView browser = Robolectric.buildActivity(CustomWebView.class, intent).setup().get();
		// A page that needs the login is loaded once the login thread has answered.
		Wait.until(() -> shadowOf(webView(browser)).getLastLoadedUrl() != null);
		return browser;
	}

	/**
	 * Used both by the tests here and by PostPhotoTest to reach the browser's single web view.
	 */
	static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.WebView01);
	}

	@Test
	public void optionMenuItemsDoWhatTheySay() throws Exception {
		CustomWebView browser = open(SITE + "/blog/edit_menu");
		ShadowWebView web = shadowOf(webView(browser));
		assertEquals(SITE + "/blog/edit_menu", web.getLastLoadedUrl());

		// Menu items are pressed by id; the assertions show 3 reloads, 4 loads the my-page URL, 1
		// goes back, 2 goes forward and 6 opens the password-change page.
		shadowOf(browser).clickMenuItem(3);
		assertEquals(1, web.getReloadInvocations());
		shadowOf(browser).clickMenuItem(4);
		assertEquals(SITE + "/mypage", web.getLastLoadedUrl());
		// Two history entries are pushed first, so the back and forward items have a history to
		// move through.
		web.pushEntryToHistory(SITE + "/blog/edit_menu");
		web.pushEntryToHistory(SITE + "/mypage");
		shadowOf(browser).clickMenuItem(1);
		assertEquals(1, web.getGoBackInvocations());
		shadowOf(browser).clickMenuItem(2);
		assertEquals(1, web.getGoForwardInvocations());
		shadowOf(browser).clickMenuItem(6);
		assertEquals(SITE + "/member/edit_pass", web.getLastLoadedUrl());

		// Item 8 opens a dialog whose title is the page-info string.
		shadowOf(browser).clickMenuItem(8);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(browser.getString(R.string.title_page_info), shadowOf(info).getTitle().toString());

		// Item 5 finishes the activity with RESULT_OK, so it is pressed last.
		shadowOf(browser).clickMenuItem(5);
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
	}

	@Test
	public void logoutReturnsToTheLoginScreen() throws Exception {
		CustomWebView browser = open(SITE + "/mypage");
		ShadowWebView web = shadowOf(webView(browser));
		// Runs the client's page-load callbacks, so the my-page counts as loaded before logout is
		// chosen.
		web.performSuccessfulPageLoadClientCallbacks();
		shadowOf(browser).clickMenuItem(7);
		// Idling the main looper runs the work the logout item posted, which loads the logout URL
		// and starts the login screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(SITE + "/member/logout", web.getLastLoadedUrl());
		Intent login = shadowOf(browser).getNextStartedActivity();
		assertEquals(XTorreviaLoginActivity.class.getName(), login.getComponent().getClassName());
		// CLEAR_TOP must be set on the login intent, which clears the activities above an existing
		// login screen.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void siteLinksStayInsideAndOthersGoToOtherApps() throws Exception {
		CustomWebView browser = open(SITE + "/mypage");
		WebView wv = webView(browser);
		WebViewClient client = shadowOf(wv).getWebViewClient();

		// A site link loads in the same web view and starts no other activity.
		client.shouldOverrideUrlLoading(wv, SITE + "/taro/entry/1");
		assertEquals(SITE + "/taro/entry/1", shadowOf(wv).getLastLoadedUrl());
		assertNull(shadowOf(browser).getNextStartedActivity());

		client.shouldOverrideUrlLoading(wv, SITE + "/mypage/blog_list");
		// This site page is loaded later, not within the call, so the test waits for the load
		// instead of asserting at once.
		Wait.until(() -> (SITE + "/mypage/blog_list").equals(shadowOf(wv).getLastLoadedUrl()));
		// The log is cleared so only lines written while handling the login URL, whose query
		// carries the ID and password, are checked for the password text.
		ShadowLog.clear();
		client.shouldOverrideUrlLoading(wv, SITE + "/member/login?login_id=taro&login_pw=secret");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("secret"));
		}

		client.shouldOverrideUrlLoading(wv, "http://news.example/today");
		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://news.example/today", view.getDataString());
		// With no component set, the system picks the app that views the foreign page.
		assertNull(view.getComponent());

		client.shouldOverrideUrlLoading(wv, "mailto:friend@mail.example?subject=hi");
		Intent mail = shadowOf(browser).getNextStartedActivity();
		// A mailto link becomes SENDTO with the whole address and query kept as data.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:friend@mail.example?subject=hi", mail.getDataString());
	}

	@Test
	public void opensSiteLinksThatAnotherAppHandsIt() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/taro"));
		// Resolving through the package manager checks that the manifest routes VIEW intents for
		// site URLs to CustomWebView.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(CustomWebView.class.getName(), info.activityInfo.name);

		CustomWebView browser = Robolectric.buildActivity(CustomWebView.class, intent).setup().get();
		// Started by that outside intent, the browser loads the intent's data URL; no waiting is
		// needed here.
		assertEquals(SITE + "/taro", shadowOf(webView(browser)).getLastLoadedUrl());
	}

	private static AlertDialog longPress(CustomWebView browser, String imageUrl) {
		WebView wv = webView(browser);
		// The hit test is set to an image at the given URL before the long-click listener runs,
		// and the helper returns whatever dialog the listener showed last.
		shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageUrl));
		shadowOf(wv).getOnLongClickListener().onLongClick(wv);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void longPressOnAnImageSavesIt() throws Exception {
		// Installed before the browser opens, so the saved picture is registered with this
		// provider and the test can read it back from inserted.
		LegacyMediaStore media = LegacyMediaStore.install();
		CustomWebView browser = open(SITE + "/taro");
		AlertDialog ask = longPress(browser, SITE + "/img/photo.jpg");
		assertEquals(browser.getString(R.string.msg_query_save_image), shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Saving runs off the main thread; the test waits for the toast that ends it.
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);

		// The toast holds two lines: the completion message, then the path of the saved file.
		String[] toast = ShadowToast.getTextOfLatestToast().split(System.getProperty("line.separator"));
		assertEquals(browser.getString(R.string.msg_complete_save_image), toast[0]);
		File saved = new File(toast[1]);
		assertEquals("photo.jpg", saved.getName());
		byte[] bytes = Files.readAllBytes(saved.toPath());
		// The file must start with the two-byte JPEG start marker, showing image bytes were
		// written rather than an error page.
		assertEquals((byte) 0xFF, bytes[0]);
		assertEquals((byte) 0xD8, bytes[1]);
		// The path that was registered in the DATA column must be the same file that was saved.
		assertEquals(saved.getPath(), media.inserted.get(0).getAsString(MediaStore.Images.Media.DATA));
	}

	@Test
	public void protectedOrUnknownImagesAreRefused() throws Exception {
		CustomWebView browser = open(SITE + "/taro");
		// A .gif decoration image and a .jpz image give the protection message, while a .mp4 URL
		// and the bare site root give the unknown-image message.
		assertEquals(browser.getString(R.string.msg_protection_image),
				shadowOf(longPress(browser, SITE + "/img/deco_sel_1.gif")).getTitle().toString());
		assertEquals(browser.getString(R.string.msg_protection_image),
				shadowOf(longPress(browser, SITE + "/img/photo.jpz")).getTitle().toString());
		assertEquals(browser.getString(R.string.msg_unknown_image),
				shadowOf(longPress(browser, SITE + "/img/movie.mp4")).getTitle().toString());
		assertEquals(browser.getString(R.string.msg_unknown_image),
				shadowOf(longPress(browser, SITE + "/")).getTitle().toString());
	}
}
