/*
 * Tests ProtocolUtils' URL decoding and how it builds URLs and the user agent from
 * XTorreviaEditConstant.
 */
package jp.co.torrevia.android.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Build;

import jp.co.torrevia.android.appxcroozeditor.XTorreviaEditConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void decodeUrlTriesTheJapaneseCharsets() throws Exception {
		// null stays null, blanks stay unchanged, and + becomes a space.
		assertNull(ProtocolUtils.decodeUrl(null));
		assertEquals("  ", ProtocolUtils.decodeUrl("  "));
		assertEquals("a b", ProtocolUtils.decodeUrl("a+b"));
		// The same character in three byte encodings, so decodeUrl has to try more than one
		// charset.
		assertEquals("あ", ProtocolUtils.decodeUrl("%E3%81%82"));
		assertEquals("あ", ProtocolUtils.decodeUrl("%82%A0"));
		assertEquals("あ", ProtocolUtils.decodeUrl("%A4%A2"));
		// A bad escape returns the input as given rather than throwing.
		assertEquals("%zz", ProtocolUtils.decodeUrl("%zz"));
	}

	@Test
	public void makeUrlAndUserAgent() {
		XTorreviaEditConstant constant = new XTorreviaEditConstant();
		// Resource ID 0 gives the site's base URL; a resource such as url_mypage is appended to
		// that base, giving its mypage URL.
		assertEquals("http://blogservice.example/", ProtocolUtils.makeUrl(context, 0, constant));
		assertEquals("http://blogservice.example/mypage",
				ProtocolUtils.makeUrl(context, jp.co.torrevia.android.appxcroozeditor.R.string.url_mypage, constant));
		// Only the scheme and host of the result are compared.
		assertEquals("http://api.blogservice.example/", ProtocolUtils.makeUrl(context, constant.getUrlScheme(), constant)
				.substring(0, "http://api.blogservice.example".length()) + "/");
		// The agent includes the device model and Android release from Build, so the expected
		// value is built from them too.
		assertEquals("BlogLib/1.0 (BlogEditor/1.0; " + Build.MODEL + "; Android/" + Build.VERSION.RELEASE + ");",
				ProtocolUtils.makeStrUserAgent(context, constant.getUserAgent()));
	}
}
