package jp.co.torrevia.android.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import blogservice.BlogService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.torrevia.android.appxcroozeditor.XTorreviaEditConstant;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessUtilsTest {

	private static final String SITE = "http://blogservice.example";
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		BlogService.start();
	}

	@Test
	public void getMailGivesTheAddressOfTheTypeAsked() {
		MailData mail = AccessUtils.getMail(SITE + "/svc/appAPI/ApiGetAddress", "register", context,
				new XTorreviaEditConstant(), "android-id,1.0");
		assertEquals("regist@blogmail.example", mail.getAddress());
		assertEquals("新規登録", mail.getSubject());
		assertEquals("このまま送信してください", mail.getBody());

		MailData none = AccessUtils.getMail(SITE + "/svc/appAPI/ApiGetAddress", "unknown", context,
				new XTorreviaEditConstant(), "android-id,1.0");
		assertEquals("", none.getAddress());
	}

	@Test
	public void getPassPageSavesThePageThatTheLoginReturns() throws Exception {
		String path = new AccessUtils().getPassPage(SITE + "/member/edit_pass", "taro", "secret", context,
				new XTorreviaEditConstant(), "android-id,1.0");
		assertTrue(path, path.startsWith("file://") && path.endsWith("/edit_pass.html"));
		String page = new String(Files.readAllBytes(new File(path.substring("file://".length())).toPath()),
				StandardCharsets.UTF_8);
		assertTrue(page, page.contains("パスワード変更") && page.contains("taro"));
	}

	private static HttpResponse page(String body) throws Exception {
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(new StringEntity(body, "UTF-8"));
		return response;
	}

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
		assertEquals("ok", check("<a href=\"/mypage\">\n<form action=\"/member/login\">"));
		assertEquals("Wrong ID or Pass...", check("<p>x</p>\n<form action=\"/member/login\">\n<a href=\"/mypage\">"));
		assertEquals("error OTZ030001", check("error OTZ030001\n<a href=\"/mypage\">"));
		assertEquals("ok", check("<p>nothing</p>"));
		try {
			AccessUtils.checkPage(page("<form action=\"/member/regist\">"), "/mypage", "/member/login", "/member/regist");
			fail();
		} catch (Exception e) {
			assertEquals("Wrong ID or Pass...", e.getMessage());
		}
	}
}
