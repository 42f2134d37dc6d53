/*
 * Exercises AccessUtils' network helpers against the blog service that BlogService.start runs
 * locally, and against Robolectric's connectivity and cookie shadows. The mail address lookup and
 * the password page go over HTTP to that service. The connectivity check reads shadowed network
 * info, and createCookie copies cookies from an Apache client into the WebView CookieManager.
 * checkPage gets hand-built responses, and a helper turns what it throws into a return value.
 */
package jp.co.torrevia.android.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.CookieManager;

import blogservice.BlogService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.torrevia.android.appxcroozeditor.XTorreviaEditConstant;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AccessUtilsTest {

	private static final String SITE = "http://blogservice.example";
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// start returns at once when the service is already running, so calling it before each
		// test costs nothing.
		BlogService.start();
	}

	@Test
	public void getMailGivesTheAddressOfTheTypeAsked() {
		// The type picks an entry of the service's mail_addresses data; register is one it has.
		MailData mail = AccessUtils.getMail(SITE + "/svc/appAPI/ApiGetAddress", "register", context,
				new XTorreviaEditConstant(), "android-id,1.0");
		assertEquals("regist@blogmail.example", mail.getAddress());
		assertEquals("新規登録", mail.getSubject());
		assertEquals("このまま送信してください", mail.getBody());

		// For a type the service does not know it answers with result_status 0, and getMail then
		// gives an empty address rather than null or an exception.
		MailData none = AccessUtils.getMail(SITE + "/svc/appAPI/ApiGetAddress", "unknown", context,
				new XTorreviaEditConstant(), "android-id,1.0");
		assertEquals("", none.getAddress());
	}

	@Test
	public void getPassPageSavesThePageThatTheLoginReturns() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String path = new AccessUtils().getPassPage(SITE + "/member/edit_pass", "taro", "secret", context,
				new XTorreviaEditConstant(), "android-id,1.0");
		// The result is a file: URL under the app's files directory; stripping its prefix gives
		// the local path read next.
		assertTrue(path, path.startsWith("file://" + context.getFilesDir()) && path.endsWith("/edit_pass.html"));
		String page = new String(Files.readAllBytes(new File(path.substring("file://".length())).toPath()),
				StandardCharsets.UTF_8);
		// Only a good login gets the password page with its heading and the login ID; a failed one
		// gets the login form back.
		assertTrue(page, page.contains("パスワード変更") && page.contains("taro"));
	}

	@Test
	public void aDeviceWithoutAMobileRadioIsOnlineOverWifi() {
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		// The mobile slot is emptied, so isConnected must cope with a null mobile NetworkInfo and
		// judge by the active Wi-Fi.
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		network.setActiveNetworkInfo(wifi);
		assertTrue(AccessUtils.isConnected(context));
	}

	@Test
	public void everyCookieOfTheClientReachesTheWebView() {
		DefaultHttpClient client = new DefaultHttpClient();
		// Two cookies, so that a copy of only the first would fail.
		for (String name : new String[] {"session", "theme"}) {
			BasicClientCookie cookie = new BasicClientCookie(name, name + "-value");
			// The domain is SITE's host, so CookieManager gives them back for that URL.
			cookie.setDomain("blogservice.example");
			client.getCookieStore().addCookie(cookie);
		}
		AccessUtils.createCookie(client, context, new XTorreviaEditConstant());
		String cookies = CookieManager.getInstance().getCookie(SITE);
		assertTrue(cookies, cookies.contains("session=session-value") && cookies.contains("theme=theme-value"));
	}

	/**
	 * A 200 response with the body as UTF-8 text, as checkPage reads it.
	 */
	private static HttpResponse page(String body) throws Exception {
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(new StringEntity(body, "UTF-8"));
		return response;
	}

	/**
	 * Folds checkPage's outcome into one string: ok when it returns, else the message it threw.
	 */
	private static String check(String body) throws Exception {
		try {
			AccessUtils.checkPage(page(body), "/mypage", "/member/login");
			return "ok";
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	@Test
	public void checkPageJudgesTheLoginByTheFirstLineThatTells() throws Exception {
		// The first line names the success link, so the login form after it does not count.
		assertEquals("ok", check("<a href=\"/mypage\">\n<form action=\"/member/login\">"));
		// Here the login form comes first, so the check fails though the success link follows.
		assertEquals("Wrong ID or Pass...", check("<p>x</p>\n<form action=\"/member/login\">\n<a href=\"/mypage\">"));
		// An error line is thrown back with that line as the message.
		assertEquals("error OTZ030001", check("error OTZ030001\n<a href=\"/mypage\">"));
		// No line names either path, and checkPage passes.
		assertEquals("ok", check("<p>nothing</p>"));
		try {
			// Every path after the first is a failure path; matching the second one still fails.
			AccessUtils.checkPage(page("<form action=\"/member/regist\">"), "/mypage", "/member/login", "/member/regist");
			fail();
		} catch (Exception e) {
			assertEquals("Wrong ID or Pass...", e.getMessage());
		}
	}
}
