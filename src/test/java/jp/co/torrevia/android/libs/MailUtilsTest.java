/*
 * Tests how MailUtils splits mailto and MailtoForm links into a map of address, subject and body,
 * and how it knows the site's own addresses. The regex given to analizeUrlMailto decides what is
 * found: FULL wants a query after the address, while ADDRESS_ONLY takes all that follows mailto:.
 */
package jp.co.torrevia.android.libs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.HashMap;

import jp.co.torrevia.android.appxcroozeditor.R;
import jp.co.torrevia.android.appxcroozeditor.XTorreviaEditConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailUtilsTest {

	/** The patterns that CustomWebView.startDlgOrMail passes. */
	private static final String FULL = "(mailto:.*\\?)?(subject=.*\\&)?(body=.*$)?";
	private static final String ADDRESS_ONLY = "(mailto:.*$)";

	@Test
	public void analizeUrlMailtoSplitsAddressSubjectAndBody() {
		HashMap<String, String> mail = MailUtils.analizeUrlMailto(
				"mailto:album.taro%40blogmail.example?subject=%E6%97%85&body=%82%A0", FULL);
		assertEquals("album.taro@blogmail.example", mail.get("address"));
		assertEquals("旅", mail.get("subject"));
		assertEquals("あ", mail.get("body"));

		HashMap<String, String> bare = MailUtils.analizeUrlMailto("mailto:friend@mail.example", FULL);
		// Under FULL an address with no ? after it is not taken, so it comes back empty.
		assertEquals("", bare.get("address"));
		bare = MailUtils.analizeUrlMailto("mailto:friend@mail.example", ADDRESS_ONLY);
		assertEquals("friend@mail.example", bare.get("address"));
		// A part that is absent is an empty string, not a missing key.
		assertEquals("", bare.get("subject"));
	}

	@Test
	public void analizeUrlMailtoFormReadsTheFormLink() {
		HashMap<String, String> mail = MailUtils.analizeUrlMailtoForm(
				"http://blogservice.example/MailtoForm?h=title&to=prof.taro%40blogmail.example&body=hello&subject=%E3%81%82");
		assertEquals("prof.taro@blogmail.example", mail.get("address"));
		assertEquals("hello", mail.get("body"));
		assertEquals("あ", mail.get("subject"));
		// A URL that is no MailtoForm link gives an empty map.
		assertEquals(0, MailUtils.analizeUrlMailtoForm("http://blogservice.example/other").size());
	}

	@Test
	public void analizeAddrKnowsTheSitesAddresses() {
		Context context = RuntimeEnvironment.getApplication();
		XTorreviaEditConstant constant = new XTorreviaEditConstant();
		assertEquals(R.string.addr_album, MailUtils.analizeAddr(context, "album.taro@blogmail.example", constant));
		assertEquals(0, MailUtils.analizeAddr(context, "album.taro@other.example", constant));
		// Only an address on the site's mail domain with a known local part, here album, maps to a
		// string resource; another domain or local part gives 0.
		assertEquals(0, MailUtils.analizeAddr(context, "friend@blogmail.example", constant));
	}
}
